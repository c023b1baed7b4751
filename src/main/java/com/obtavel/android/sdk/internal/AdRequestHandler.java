/*
 * Base background task for one ad request. doInBackground asks the AdRequestUrlBuilder for a URL
 * on the worker thread and hands the network call to the subclass's httpGet. onPostExecute then
 * runs on the UI thread and passes the result to the AdResponseHandler's error or success
 * callback. Because the URL is built when the task executes, it reflects device data at that
 * moment.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public abstract class AdRequestHandler extends AsyncTask<RequestData, Void, AdResponse> {

    private AdRequestUrlBuilder adRequestUrlBuilder;
    private AdResponseHandler adResponseHandler;

    public AdRequestHandler(final AdRequestUrlBuilder adRequestUrlBuilder, final AdResponseHandler adResponseHandler) {
        this.adRequestUrlBuilder = adRequestUrlBuilder;
        this.adResponseHandler = adResponseHandler;
    }

    public abstract AdResponse httpGet(final RequestData requestData, final String adRequestUrl);

    protected AdResponseHandler getResponseHandler() {
        return adResponseHandler;
    }

    @Override
    protected AdResponse doInBackground(final RequestData... requestData) {
        AdResponse adResponse = null;

        // When execute is called with no arguments the loop body never runs and null is returned.
        for (final RequestData requestDatum : requestData) {

            // Only the first request data is used
            adResponse = httpGet(requestDatum, adRequestUrlBuilder.getAdRequestUrl());
            break;
        }

        return adResponse;
    }

    @Override
    protected void onPostExecute(final AdResponse adResponse) {
        if (adResponseHandler == null) {
            return;
        }
        // The error code alone picks the branch, even if a response body was also set.
        if (adResponse.getErrorCode() != null) {
            adResponseHandler.processError(adResponse);
        } else {
            adResponseHandler.processResponse(adResponse);
        }
    }

}
