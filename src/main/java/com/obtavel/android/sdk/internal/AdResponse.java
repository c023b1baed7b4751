/*
 * Mutable result of one ad request: the requested URL, an error code and exception on failure, the
 * body, and click and impression tracking URLs. A non-null error code is what AdRequestHandler
 * treats as failure.
 */
package com.obtavel.android.sdk.internal;

import com.obtavel.android.sdk.ObtaVelErrorCode;

public interface AdResponse {

    ObtaVelErrorCode getErrorCode();

    void setErrorCode(final ObtaVelErrorCode errorCode);

    String getURL();

    void setURL(final String url);

    Throwable getException();

    void setException(final Throwable exception);

    String getResponse();

    void setResponse(final String response);

    String getClickTrackingUrl();

    void setClickTrackingUrl(final String clickTrackingUrl);

    String getImpressionTrackingUrl();

    void setImpressionTrackingUrl(final String impressionTrackingUrl);

}
