/*
 * Gives a byte code to each of four connection kinds and maps Android ConnectivityManager types
 * onto them. valueOf(byte) looks codes up in a reverse map built once, and toNetworkType folds
 * every mobile variant into MOBILE and everything else into WIFI.
 */
package com.obtavel.android.sdk.internal;

import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

public enum NetworkType {

    UNKNOWN(NetworkType.NETWORK_TYPE_UNKNOWN), ETHERNET(NetworkType.NETWORK_TYPE_ETHERNET), WIFI(NetworkType.NETWORK_TYPE_WIFI), MOBILE(
            NetworkType.NETWORK_TYPE_MOBILE);

    private static final byte NETWORK_TYPE_UNKNOWN = 0;
    private static final byte NETWORK_TYPE_ETHERNET = 1;
    private static final byte NETWORK_TYPE_WIFI = 2;
    private static final byte NETWORK_TYPE_MOBILE = 3;

    private static final Map<Byte, NetworkType> NETWORK_TYPE_MAP = new HashMap<Byte, NetworkType>();

    private byte value;

    static {
        // The static block runs after the enum constants exist, so each constant's value is
        // registered here.
        for (NetworkType s : values()) {
            NETWORK_TYPE_MAP.put(s.getValue(), s);
        }
    }

    NetworkType(byte value) {
        setValue(value);
    }

    public byte getValue() {
        return value;
    }

    private void setValue(byte value) {
        this.value = value;
    }

    /**
     * This overloads the implicit valueOf(String). Codes other than 0 to 3 return null.
     */
    public static NetworkType valueOf(byte value) {
        return NETWORK_TYPE_MAP.get(value);
    }

    /**
     * Get the equivalent NetworkType from an Android network type
     *
     * @param networkType network type from system service
     * @return Equivalent NetworkType, defaults to WIFI
     */
    public static NetworkType toNetworkType(int networkType) {
        // UNKNOWN and ETHERNET are never returned here. For example, the -1 marker RequestData
        // passes when there is no active network falls to default and becomes WIFI.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return MOBILE;
            default:
                return WIFI;
        }
    }
}
