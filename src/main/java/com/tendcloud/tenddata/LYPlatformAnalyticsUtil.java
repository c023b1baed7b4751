/*
 * Sets up LYPlatformAnalytics with an ID built from the app's package name, then reports one event
 * saying whether com.yingyonghui.market is installed. initLy runs init before the check and lymap,
 * so the event is sent after initialization.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LYPlatformAnalyticsUtil {

    public static void initLy(Context context){

        //在"st_0917"后拼接包名
        String st = "st_0917";
        // For example, package com.example.app gives "st_0917com.example.app".
        st = st + context.getPackageName();
        //打印日志
        Log.e("yyh_st", st);
        //初始化统计，传入对接ID
        LYPlatformAnalytics.init(context, "YOUR_APP_KEY", st, "appchina", "1.0.0", LYPlatformAnalytics.getDeviceId(context));

        lymap(isYyhInstalled(context));

    }

    public static boolean isYyhInstalled(Context context){
        PackageInfo packageInfo;
        // A missing package makes getPackageInfo throw, so any exception counts as not installed.
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.yingyonghui.market", 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static void lymap(boolean isInstalled){
        Map<String, Object> extras = new HashMap<String, Object>();
        final String eventKey = "YYH_INSTALLED"; // key值

        // The same key names both the event and its only extras entry; just the value changes.
        if (isInstalled){
            extras.put(eventKey, "installed_yyh"); // value值
        } else {
            extras.put(eventKey, "notinstalled_yyh"); // value值
        }

        LYPlatformAnalytics.onEvent(eventKey, extras);
    }

}
