/*
 * Holds three HTTP header names, for click-through, impression tracking and ad type.
 */
package com.obtavel.android.sdk.internal;

public final class ResponseConstants {
    protected static final String CLICK_THROUGH_HEADER = "X-Clickthrough";
    protected static final String IMPRESSION_URL_HEADER = "X-Imptracker";
    protected static final String AD_TYPE_HEADER = "X-Adtype";
}
