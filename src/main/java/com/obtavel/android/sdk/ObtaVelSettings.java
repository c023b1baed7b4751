/*
 * Holds process-wide SDK options in mutable static fields: HTTPS versus HTTP for ad requests, a
 * location setting with a precision value, and prefetching. Values stay until changed and are
 * shared by every caller. AdRequestUrlBuilder reads the secure-connection flag each time it builds
 * a URL, so a change only affects requests built afterwards.
 */
package com.obtavel.android.sdk;

public final class ObtaVelSettings {

    public static final String SDK_VERSION = "2.0.2";

    private static final int DEFAULT_LOCATION_PRECISION = 6;

    /**
     * Defaults are HTTPS on, TRUNCATED location, the default precision and prefetch on.
     */
    private static boolean SECURE_CONNECTION = true;
    private static LocationSetting LOCATION_SETTING = LocationSetting.TRUNCATED;
    private static int LOCATION_PRECISION = DEFAULT_LOCATION_PRECISION;
    private static boolean PREFETCH = true;

    public static boolean isSecureConnection() {
        return SECURE_CONNECTION;
    }

    public static void setSecureConnection(final boolean secureConnection) {
        SECURE_CONNECTION = secureConnection;
    }

    public static LocationSetting getLocationSetting() {
        return LOCATION_SETTING;
    }

    public static void setLocationSetting(final LocationSetting locationSetting) {
        LOCATION_SETTING = locationSetting;
    }

    public static int getLocationPrecision() {
        return LOCATION_PRECISION;
    }

    public static void setLocationPrecision(final int locationPrecision) {
        LOCATION_PRECISION = locationPrecision;
    }

    public static boolean getPrefetch() {
        return PREFETCH;
    }

    public static void setPrefetch(final boolean prefetch) {
        PREFETCH = prefetch;
    }

}
