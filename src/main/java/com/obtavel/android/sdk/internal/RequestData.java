/*
 * Gathers device, app and network details for ad requests in one process-wide instance created
 * lazily. The constructor reads the values that do not change at runtime once. Orientation, screen
 * size, density, location, time zone and network type are read fresh on each call. The advertising
 * identifier is looked up on first request and then cached, including when the lookup returns
 * nothing.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.obtavel.android.sdk.ObtaVelSettings;
import com.obtavel.android.sdk.internal.util.AdvertisingInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton object containing data that is inherent to the device.
 *
 * <p>Data kept from creation includes:</p>
 *
 * <ul>
 * <li>User Agent</li>
 * <li>Device Manufacturer</li>
 * <li>Device Model</li>
 * <li>Network Operator</li>
 * <li>Application Version</li>
 * </ul>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class RequestData {
    /**
     * This is kept apart from userIdentifier so that a null result counts as done and is not
     * looked up again.
     */
    private boolean isUserIdentifierSet;
    private String userIdentifier;
    private boolean doNotTrack = false;

    private String userAgent;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceProduct;
    private String networkOperator;
    private String isoCountryCode;
    private String networkOperatorName;
    private String appVersion;
    private final Context context;

    private static RequestData REQUEST_DATA;

    private RequestData(Context context) {
        // The application context is kept because the singleton outlives any Activity that first
        // asked for it.
        this.context = context.getApplicationContext();
        TelephonyManager telephonyManager;

        userAgent = getUserAgent(this.context);
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        deviceProduct = Build.PRODUCT;
        appVersion = getAppVersion(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperator = telephonyManager.getNetworkOperator();

        // On a CDMA phone with a ready SIM, the SIM operator code replaces the network operator
        // code.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            networkOperator = telephonyManager.getSimOperator();
        }
        isoCountryCode = telephonyManager.getNetworkCountryIso();
        // If the platform refuses access, networkOperatorName stays null.
        try {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Double-checked locking creates the instance at most once. Contexts passed on later calls are
     * ignored.
     */
    public static RequestData getInstance(Context context) {
        RequestData data = REQUEST_DATA;
        if (data == null) {
            synchronized (RequestData.class) {
                data = REQUEST_DATA;
                if (data == null) {
                    REQUEST_DATA = data = new RequestData(context);
                }
            }
        }
        return data;
    }

    /**
     * Synchronized so that concurrent first calls run the lookup once. If the lookup returns null,
     * the identifier stays null and doNotTrack stays false, and the lookup is not retried.
     */
    public synchronized String getUserIdentifier() {
        if (!isUserIdentifierSet) {
            AdvertiserInfo advertiserInfo = AdvertisingInfoUtil.getAdvertiserInfo(context);
            if (advertiserInfo != null) {
                // The identifier is the prefix from the device info type with the advertiser id
                // appended.
                userIdentifier = advertiserInfo.getDeviceInfoType().getIdentifier() + advertiserInfo.getAdvertiserId();
                doNotTrack = advertiserInfo.isLimitAdTrackingEnabled();
            }
            isUserIdentifierSet = true;
        }
        return userIdentifier;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceProduct() {
        return deviceProduct;
    }

    /**
     * Portrait maps to "p" and landscape to "l"; any other configuration value maps to "u".
     */
    public String getOrientation() {
        int deviceOrientation = context.getResources()
                .getConfiguration().orientation;
        String orientation = RequestConstants.DEVICE_ORIENTATION_UNKNOWN;
        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = RequestConstants.DEVICE_ORIENTATION_PORTRAIT;
        } else if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = RequestConstants.DEVICE_ORIENTATION_LANDSCAPE;
        }

        return orientation;
    }

    /**
     * Real metrics include system bar areas, and dividing by density gives dp truncated to an int.
     * For example, 1080 px at density 2.625 gives 411.43, which becomes 411.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealMetrics(metrics);
        return (int) (metrics.widthPixels / metrics.density);
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        display.getRealMetrics(metrics);

        return (int) (metrics.heightPixels / metrics.density);
    }

    public float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        display.getRealMetrics(metrics);

        return metrics.density;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns "latitude,longitude" using the SDK's location setting and precision, or an empty
     * string when no location is known.
     */
    public String getLocation() {
        Location location = LocationService.getLastKnownLocation(context, ObtaVelSettings.getLocationSetting(), ObtaVelSettings.getLocationPrecision());
        if (location != null) {
            return String.format("%s,%s", location.getLatitude(), location.getLongitude());
        }
        return "";
    }

    public String getTimeZone() {
        // The "Z" pattern gives the offset, for example "-0500", for the current date, so it
        // follows daylight saving changes.
        SimpleDateFormat format = new SimpleDateFormat("Z", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    @SuppressLint("MissingPermission")
    public NetworkType getNetworkType() {
        // Without ACCESS_NETWORK_STATE, or with no active network, the -1 marker is kept, and
        // toNetworkType reports it as WIFI.
        int networkType = RequestConstants.UNKNOWN_NETWORK;
        // ConnectivityManager (ACCESS_NETWORK_STATE)
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager manager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                networkType = activeNetwork.getType();
            }
        }

        return NetworkType.toNetworkType(networkType);
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Checks the value of the doNotTrack flag
     *
     * @return doNotTrack
     */
    public boolean isDoNotTrack() {
        return doNotTrack;
    }

    /**
     * Any failure, such as an unknown package name, leaves the result null.
     */
    private static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
        }
        return appVersion;
    }

    private String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
