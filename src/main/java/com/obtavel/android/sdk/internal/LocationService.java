package com.obtavel.android.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.obtavel.android.sdk.LocationSetting;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reads the device's last known location as the app's LocationSetting allows.
 */
public final class LocationService {

    /**
     * @return the newest last-known location of the location providers, its latitude and longitude cut to
     * {@code precision} decimals for {@link LocationSetting#TRUNCATED}; null when the setting is
     * {@link LocationSetting#DISABLED}, the app holds no location permission, or no provider knows a location
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(final Context context, final LocationSetting locationSetting, final int precision) {
        // Either fine or coarse permission is enough; without both, null is returned before the
        // location manager is touched.
        if (locationSetting == LocationSetting.DISABLED
                || (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location result = null;
        // getAllProviders lists providers whether enabled or not; a provider with no fix gives
        // null and is passed over.
        for (final String provider : locationManager.getAllProviders()) {
            Location location = null;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException ignored) {
                // the provider needs a permission the app does not hold
            }
            // Only a strictly newer fix replaces the result, so on equal times the provider listed
            // first wins.
            if (location != null && (result == null || location.getTime() > result.getTime())) {
                result = location;
            }
        }

        if (result != null && locationSetting == LocationSetting.TRUNCATED) {
            // The copy is truncated, so the Location object from the location manager keeps its
            // full precision.
            result = new Location(result);
            result.setLatitude(truncate(result.getLatitude(), precision));
            result.setLongitude(truncate(result.getLongitude(), precision));
        }
        return result;
    }

    private static double truncate(final double value, final int precision) {
        // DOWN cuts toward zero: with precision 2, 52.5199 becomes 52.51 and -13.4057 becomes
        // -13.40. Precision 0 keeps whole degrees.
        return BigDecimal.valueOf(value).setScale(precision, RoundingMode.DOWN).doubleValue();
    }

}
