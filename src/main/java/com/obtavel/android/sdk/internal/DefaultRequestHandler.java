/*
 * Performs the ad request with HttpURLConnection and turns the outcome into a DefaultAdResponse.
 * It sends the user agent from RequestData and reads the body as UTF-8 only on HTTP 200 when a
 * response handler is set. It also captures the click and impression URLs from response headers.
 * Failures are recorded in the response instead of being thrown, and an empty body is reported as
 * NO_FILL.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.os.Build;

import com.obtavel.android.sdk.ObtaVelErrorCode;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class DefaultRequestHandler extends AdRequestHandler {

    public DefaultRequestHandler(final AdRequestUrlBuilder adRequestUrlBuilder, final AdResponseHandler adResponseHandler) {
        super(adRequestUrlBuilder, adResponseHandler);
    }

    @Override
    public AdResponse httpGet(final RequestData requestData, final String adRequestUrl) {
        final DefaultAdResponse adResponse = new DefaultAdResponse();
        // The URL is recorded first, so it is present even when the request fails.
        adResponse.setURL(adRequestUrl);

        final StringBuilder adResponseOutput = new StringBuilder();
        String clickthroughURL = null;
        String impressionTrackingUrl = null;

        BufferedInputStream bufferedInputStream = null;
        HttpURLConnection httpURLConnection = null;

        try {
            final URL url = new URL(adRequestUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty(RequestConstants.USER_AGENT_HEADER, requestData.getUserAgent());
            httpURLConnection.setReadTimeout(RequestConstants.SOCKET_TIMEOUT);
            httpURLConnection.setConnectTimeout(RequestConstants.CONNECTION_TIMEOUT);
            // The timeouts have to be set before getInputStream, which opens the connection; for
            // error statuses getInputStream throws, and the catch block handles it.
            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());

            // Without a response handler, headers and body are not read, so the response ends as
            // NO_FILL below.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK && getResponseHandler() != null) {
                clickthroughURL = httpURLConnection.getHeaderField(ResponseConstants.CLICK_THROUGH_HEADER);
                impressionTrackingUrl = httpURLConnection.getHeaderField(ResponseConstants.IMPRESSION_URL_HEADER);
                final byte[] buffer = new byte[8092];

                int read;
                while ((read = bufferedInputStream.read(buffer)) != -1) {
                    if (read > 0) {
                        adResponseOutput.append(new String(buffer, 0, read, "utf-8"));
                    }
                }
            }

            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                adResponse.setErrorCode(ObtaVelErrorCode.SERVER_ERROR);
            }
        } catch (Exception e) {
            adResponse.setException(e);
            adResponse.setErrorCode(ObtaVelErrorCode.INTERNAL_ERROR);
        } finally {
            // Stream and connection are released on every path; a failed close is ignored so it
            // cannot replace the recorded outcome.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception ignored) {
                    // do nothing
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        // Surrounding whitespace is trimmed, so a body of only blanks counts as empty; tracking
        // URLs are stored only together with a non-empty body.
        final String response = adResponseOutput.toString().trim();
        if (response != null && !response.isEmpty()) {
            adResponse.setResponse(response);
            adResponse.setClickTrackingUrl(clickthroughURL);
            adResponse.setImpressionTrackingUrl(impressionTrackingUrl);
        } else {
            adResponse.setErrorCode(ObtaVelErrorCode.NO_FILL);
        }

        return adResponse;
    }

}
