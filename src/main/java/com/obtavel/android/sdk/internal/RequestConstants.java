/*
 * Package-level constants for request building: the User-Agent header name, the ad server host
 * path, socket buffer size and timeouts, identifier prefixes, single-letter orientation codes
 * returned by RequestData.getOrientation, and -1 as the no-network marker.
 */
package com.obtavel.android.sdk.internal;

public final class RequestConstants {
    // Misc
    protected static final String USER_AGENT_HEADER = "User-Agent";
    protected static final String HOSTNAME = "ads.adserver.example/m/v1/ad";


    protected static final int SOCKET_SIZE = 8192;
    protected static final int CONNECTION_TIMEOUT = 10000;
    protected static final int SOCKET_TIMEOUT = 10000;
    protected static final String SHA_PREFIX = "sha:";
    protected static final String IFA_PREFIX = "ifa:";
    protected static final String DEVICE_ORIENTATION_UNKNOWN = "u";
    protected static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    protected static final String DEVICE_ORIENTATION_LANDSCAPE = "l";


    protected static final int UNKNOWN_NETWORK = -1;
}
