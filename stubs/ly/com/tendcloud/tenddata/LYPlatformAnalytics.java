/*
 * Stand-in for the LY analytics SDK (com.tendcloud.tenddata.LYPlatformAnalytics), which no registry serves.
 * It holds only the calls that LYPlatformAnalyticsUtil makes, and logs with android.util.Log what it is given
 * instead of sending it to the analytics service.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class LYPlatformAnalytics {

    private static final String TAG = "LYPlatformAnalytics";

    public static void init(Context context, String appKey, String channelId, String market, String version, String deviceId) {
        Log.i(TAG, String.format("init appKey=%s channelId=%s market=%s version=%s deviceId=%s package=%s",
                appKey, channelId, market, version, deviceId, context.getPackageName()));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(String eventId, Map<String, Object> extras) {
        Log.i(TAG, String.format("onEvent %s %s", eventId, extras));
    }

}
