/*
 * Receives each finished request on the UI thread, as either a success or an error.
 */
package com.obtavel.android.sdk.internal;

public interface AdResponseHandler {
    void processResponse(final AdResponse adResponse);

    void processError(final AdResponse adResponse);
}
