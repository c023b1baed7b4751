/*
 * Receives the outcome of UrlResolutionRequestHandler: the resolved URL, or an error.
 */
package com.obtavel.android.sdk.internal;

/**
 *	Url Resolution Response Handler
 */
public interface UrlResolutionResponseHandler {
	public void processUrlResolutionResponse(String resolvedUrl);
	public void processUrlResolutionError();
}
