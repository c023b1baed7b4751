/*
 * Sends a GET to a tracking URL on the AsyncTask thread pool with the given user agent, reads the
 * whole body and hands it to the handler. Success and error take different threads:
 * processTrackerResponse runs from onPostExecute on the main thread, while processTrackerError is
 * called inside doInBackground on the worker thread. Either handler call is skipped when the
 * handler is null.
 */
package com.obtavel.android.sdk.internal;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *	Makes a tracking request
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TrackerRequestHandler {
	
	/**
	 * Runs an asynchronous tracking request
	 * @param trackerUrl the tracking URL
	 * @param userAgent the http user agent to pass to the server
	 * @param trackerResponseHandler the response handler
	 */
	public static void track(final String trackerUrl, final String userAgent, final TrackerResponseHandler trackerResponseHandler) {
		AsyncTask<String,Void,String> asyncTask = new AsyncTask<String,Void,String>(){
			@Override
			protected String doInBackground(String... params) {
				String urlString = params[0];

				HttpURLConnection httpUrlConnection = null;
				InputStream in = null;
				try {
					final URL url = new URL(urlString);
					httpUrlConnection = (HttpURLConnection) url.openConnection();
					// The caller's user agent is sent with the request.
					httpUrlConnection.setRequestProperty(RequestConstants.USER_AGENT_HEADER, userAgent);
					in = new BufferedInputStream(httpUrlConnection.getInputStream());

					StringBuilder response = new StringBuilder(RequestConstants.SOCKET_SIZE);
					byte[] buffer = new byte[RequestConstants.SOCKET_SIZE];
					// Reads until read returns -1, decoding each chunk as UTF-8 and appending it;
					// an empty body yields "", which still counts as success.
					while (true) {
						int count = in.read(buffer, 0, buffer.length);
						if (count == -1) {
							break;
						}
						response.append(new String(buffer, 0, count, "UTF-8"));
					}
					return response.toString();
				}
				catch (Exception e) {
					if (trackerResponseHandler != null) {
						trackerResponseHandler.processTrackerError(e);
					}
				}
				finally {
					if (in != null) {
						try { in.close(); } catch (Exception e) {}
					}
					if (httpUrlConnection != null) {
						httpUrlConnection.disconnect();
					}
				}
				// Null marks failure, so onPostExecute skips the success handler once the error
				// handler has already run.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && trackerResponseHandler != null) {
					trackerResponseHandler.processTrackerResponse(result);
				}
			}
		};
		// The thread pool executor lets several tracking requests run at once.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackerUrl);
	}
}
