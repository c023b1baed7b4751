/*
 * Derives the device identifier used in ad requests by hashing the device's ANDROID_ID with SHA-1
 * and wrapping the lowercase hex digest in an AdvertiserInfo of type SHA.
 */
package com.obtavel.android.sdk.internal.util;

import android.content.Context;
import android.provider.Settings;

import com.obtavel.android.sdk.internal.AdvertiserInfo;
import com.obtavel.android.sdk.internal.DeviceInfoType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AdvertisingInfoUtil {

    /**
     * @return the device's identifier for ad requests: the SHA-1 of its ANDROID_ID, or null when it has none
     */
    public static AdvertiserInfo getAdvertiserInfo(final Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an ANDROID_ID there is nothing to hash, so no identifier is given.
        if (androidId == null) {
            return null;
        }
        try {
            final StringBuilder sha = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes(StandardCharsets.UTF_8))) {
                // %02x writes each byte, negative ones included, as exactly two lowercase hex
                // digits, so the 20-byte SHA-1 digest becomes a 40-character string.
                sha.append(String.format("%02x", b));
            }
            return new AdvertiserInfo(DeviceInfoType.SHA, sha.toString(), false);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
