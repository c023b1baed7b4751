/*
 * Assembles the ad request GET URL from the ad unit id, optional keywords, optional extra
 * parameters and device facts read from the RequestData singleton. Each call rereads RequestData
 * and ObtaVelSettings, so the URL tracks current network, screen and location state.
 * AdRequestHandler calls it once per request on its background thread. Every value is URI-encoded
 * before it is appended.
 */
package com.obtavel.android.sdk.internal;

import android.content.Context;
import android.net.Uri;

import com.obtavel.android.sdk.ObtaVelSettings;

import java.util.Date;
import java.util.Map;

public final class AdRequestUrlBuilder {

    private String adUnitId;
    private Context context;
    private Map<String, String> extraParams;
    private String keywords;

    protected AdRequestUrlBuilder(final Context context, final String adUnitId, final String keywords) {
        // Keeps only the application context, so the builder never holds an Activity.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.keywords = keywords;
    }

    protected synchronized String getAdRequestUrl() {
        final RequestData requestData = RequestData.getInstance(context);
        final String mcc_mnc = requestData.getNetworkOperator();

        final String id = adUnitId;
        final String udid = requestData.getUserIdentifier();
        final String dnt = requestData.isDoNotTrack() ? "1" : "0";
        final String dn = String.format("%s %s %s", requestData.getDeviceManufacturer(), requestData.getDeviceModel(), requestData.getDeviceProduct());
        // Any network type other than WIFI, including an unknown one, is sent as "3".
        final String ct = (requestData.getNetworkType() == NetworkType.WIFI) ? "2" : "3";
        final String cn = requestData.getNetworkOperatorName();
        final String iso = requestData.getIsoCountryCode();
        // The operator string is split after its third character: "310260" gives mcc "310" and mnc
        // "260", a short string such as "31" gives mcc "31" and an empty mnc, and null gives both
        // empty.
        final String mnc = mcc_mnc == null ? "" : mcc_mnc.substring(Math.min(3, mcc_mnc.length()));
        final String mcc = mcc_mnc == null ? "" : mcc_mnc.substring(0, Math.min(3, mcc_mnc.length()));
        final String w = String.valueOf(requestData.getScreenWidth());
        final String h = String.valueOf(requestData.getScreenHeight());
        final String sc = String.valueOf(requestData.getDensity());
        final String o = requestData.getOrientation();
        final String pn = requestData.getPackageName();
        final String z = requestData.getTimeZone();
        final String ll = requestData.getLocation();

        final StringBuilder url = new StringBuilder();
        // The scheme follows the secure-connection setting at call time. The fixed v and mr
        // parameters open the query string, so every later parameter starts with &.
        url.append(String.format("%s://%s?v=%s&mr=1", (ObtaVelSettings.isSecureConnection() ? "https" : "http"), RequestConstants.HOSTNAME, ObtaVelSettings.SDK_VERSION));

        url.append(String.format("&id=%s", Uri.encode(id)));
        url.append(String.format("&udid=%s", Uri.encode(udid)));
        url.append(String.format("&dnt=%s", Uri.encode(dnt)));
        url.append(String.format("&dn=%s", Uri.encode(dn)));
        url.append(String.format("&ct=%s", Uri.encode(ct)));
        url.append(String.format("&cn=%s", Uri.encode(cn)));
        url.append(String.format("&iso=%s", Uri.encode(iso)));
        url.append(String.format("&mnc=%s", Uri.encode(mnc)));
        url.append(String.format("&mcc=%s", Uri.encode(mcc)));
        url.append(String.format("&w=%s", Uri.encode(w)));
        url.append(String.format("&h=%s", Uri.encode(h)));
        url.append(String.format("&sc=%s", Uri.encode(sc)));
        url.append(String.format("&o=%s", Uri.encode(o)));
        url.append(String.format("&pn=%s", Uri.encode(pn)));
        url.append(String.format("&z=%s", Uri.encode(z)));
        url.append(String.format("&ll=%s", Uri.encode(ll)));
        // Null keywords are sent as an empty q parameter rather than left out.
        url.append(String.format("&q=%s", Uri.encode(keywords != null ? keywords : "")));

        if (extraParams != null && !extraParams.isEmpty()) {
            // Extra parameters follow the fixed ones in map iteration order; a null value is sent
            // as empty, so its key still appears.
            for (String key : extraParams.keySet()) {
                String value = extraParams.get(key);
                url.append(String.format("&%s=%s", Uri.encode(key), Uri.encode(value != null ? value : "")));
            }
        }

        // A bare millisecond timestamp ends the URL, so requests made in different milliseconds
        // get different URLs.
        url.append(String.format("&%d", (new Date()).getTime()));

        return url.toString();
    }

    /**
     * The map is stored by reference and read on every later getAdRequestUrl call; null or empty
     * adds nothing.
     */
    protected void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
