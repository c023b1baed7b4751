package com.obtavel.android.sdk.internal;

/**
 *	Tracker Response Handler
 */
public interface TrackerResponseHandler {
	/**
	 * Processes the tracking response
	 * @param response the returned response
	 */
	public void processTrackerResponse(String response);
	/**
	 * Processes the tracking error
	 * @param responseError the error
	 */
	public void processTrackerError(Throwable responseError);
}
