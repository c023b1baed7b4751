/*
 * Follows HTTP redirects by hand on the AsyncTask thread pool and reports the last HTTP URL
 * reached. Each step opens a connection with automatic redirects off, and a 3xx status moves on to
 * the Location header. The result goes to processUrlResolutionResponse on the main thread; a null
 * result or a cancelled task goes to processUrlResolutionError.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.obtavel.android.sdk.internal.util.IntentUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *	UrlResolutionRequestHandler resolves urls by following redirects
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class UrlResolutionRequestHandler {
	/**
	 * Runs an asynchronous resolution request
	 * @param url the url to resolve
	 * @param urlResolutionResponseHandler the response handler
	 */
	public static void resolve(String url, final UrlResolutionResponseHandler urlResolutionResponseHandler) {
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				if (params == null || params.length == 0) {
					return null;
				}

				int numLoop = 0;
				String urlString = params[0];
				String resolvedUrl = null;
				while (urlString != null) {
					// At most 10 requests are made. If the 10th still redirects, the loop stops
					// and returns that 10th URL, not its Location. A first URL that
					// IntentUtil.isHttpUrl rejects leaves the result null.
					if (numLoop++ < 10 && IntentUtil.isHttpUrl(urlString)) {
						resolvedUrl = urlString;
						HttpURLConnection httpUrlConnection = null;
						try {
							URL url = new URL(urlString);
							httpUrlConnection = (HttpURLConnection) url.openConnection();
							// Redirects are turned off so each hop's status and Location can be
							// seen.
							httpUrlConnection.setInstanceFollowRedirects(false);
							int status = httpUrlConnection.getResponseCode();
							if (status >= 300 && status < 400) {
								// A missing Location header gives null, which ends the loop with
								// the current URL as the result.
								urlString = httpUrlConnection.getHeaderField("Location");
							} else {
								urlString = null;
							}
						}
						catch (IOException io) {
							return null;
						}
						finally {
							if (httpUrlConnection != null) {
								httpUrlConnection.disconnect();
							}
						}
					} else {
						urlString = null;
					}
				}
				// The last URL that was requested; a redirect target that is not an HTTP URL is
				// never used.
				return resolvedUrl;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result is turned into an error callback by calling onCancelled directly.
				if (!super.isCancelled() && result != null) {
					urlResolutionResponseHandler.processUrlResolutionResponse(result);
				} else {
					onCancelled();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				urlResolutionResponseHandler.processUrlResolutionError();
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
}
