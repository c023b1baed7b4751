package com.obtavel.android.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obtavel.android.sdk.LocationSetting;
import com.obtavel.android.sdk.ObtaVelSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdRequestUrlBuilderTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        resetRequestData();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "f1e2d3c4b5a69788");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5200066);
        location.setLongitude(-13.4049543);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");
        ObtaVelSettings.setSecureConnection(true);
        ObtaVelSettings.setLocationSetting(LocationSetting.NORMAL);
        ObtaVelSettings.setLocationPrecision(6);
    }

    /** RequestData keeps the first application it saw; each test starts it anew on its own. */
    static void resetRequestData() throws Exception {
        Field field = RequestData.class.getDeclaredField("REQUEST_DATA");
        field.setAccessible(true);
        field.set(null, null);
    }

    private Uri requestUrl() {
        AdRequestUrlBuilder builder = new AdRequestUrlBuilder(application, "unit-1", "level%3D3");
        builder.setExtraParams(Collections.singletonMap("score", "1 200"));
        return Uri.parse(builder.getAdRequestUrl());
    }

    @Test
    public void urlCarriesDeviceDataAndCustomParams() throws Exception {
        StringBuilder sha = new StringBuilder("sha:");
        for (byte b : MessageDigest.getInstance("SHA-1").digest("f1e2d3c4b5a69788".getBytes("UTF-8"))) {
            sha.append(String.format("%02x", b));
        }

        Uri uri = requestUrl();

        assertEquals("https", uri.getScheme());
        assertEquals("ads.adserver.example", uri.getHost());
        assertEquals("/m/v1/ad", uri.getPath());
        assertEquals("unit-1", uri.getQueryParameter("id"));
        assertEquals(sha.toString(), uri.getQueryParameter("udid"));
        assertEquals("0", uri.getQueryParameter("dnt"));
        assertEquals("262", uri.getQueryParameter("mcc"));
        assertEquals("01", uri.getQueryParameter("mnc"));
        assertEquals("52.5200066,-13.4049543", uri.getQueryParameter("ll"));
        assertEquals(application.getPackageName(), uri.getQueryParameter("pn"));
        assertEquals("level%3D3", uri.getQueryParameter("q"));
        assertEquals("1 200", uri.getQueryParameter("score"));
    }

    @Test
    public void locationFollowsLocationSettingAndPermission() throws Exception {
        ObtaVelSettings.setLocationSetting(LocationSetting.TRUNCATED);
        ObtaVelSettings.setLocationPrecision(2);
        assertEquals("52.52,-13.4", requestUrl().getQueryParameter("ll"));

        ObtaVelSettings.setLocationSetting(LocationSetting.DISABLED);
        assertEquals("", requestUrl().getQueryParameter("ll"));

        ObtaVelSettings.setLocationSetting(LocationSetting.NORMAL);
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("", requestUrl().getQueryParameter("ll"));
    }

    @Test
    public void schemeFollowsSecureConnection() {
        ObtaVelSettings.setSecureConnection(false);
        assertEquals("http", requestUrl().getScheme());
    }

}
