/*
 * Holds the outcome of one ad request behind the AdResponse interface: the error code, the
 * requested URL, any exception, the response body, and the click and impression tracking URLs.
 * Each setter stores its argument as given, with no check, and each getter returns the last value
 * stored, or null before any set.
 */
package com.obtavel.android.sdk.internal;

import com.obtavel.android.sdk.ObtaVelErrorCode;

public final class DefaultAdResponse implements AdResponse {

    /**
     * No field has a default, so the error code stays null until setErrorCode is called.
     */
    private ObtaVelErrorCode errorCode;
    private String url;
    private Throwable exception;
    private String response;
    private String clickTrackingUrl;
    private String impressionTrackingUrl;

    @Override
    public ObtaVelErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(final ObtaVelErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public void setURL(final String url) {
        this.url = url;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    @Override
    public void setException(final Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String getResponse() {
        return response;
    }

    @Override
    public void setResponse(final String response) {
        this.response = response;
    }

    @Override
    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    @Override
    public void setClickTrackingUrl(final String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    @Override
    public void setImpressionTrackingUrl(final String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

}
