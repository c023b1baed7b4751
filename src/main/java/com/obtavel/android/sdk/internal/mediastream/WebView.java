/*
 * Android WebView subclass that first offers every navigation URL to a MediaStream and forwards
 * the other WebViewClient callbacks to the client the app sets. setWebViewClient stores the
 * caller's client and installs a wrapping client on the superclass. Each wrapper method reads
 * outer.webViewClient at call time, so a later setWebViewClient replaces the target. Until
 * setWebViewClient is called, no wrapper is installed and MediaStream is offered no URLs. The
 * client passed in must be non-null, since every wrapper method calls it directly.
 */
package com.obtavel.android.sdk.internal.mediastream;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebView extends android.webkit.WebView {

	/**
	 * Built with a reference to this view while the instance fields are initialised, which happens
	 * right after the superclass constructor returns.
	 */
	private MediaStream stream = new MediaStream(this);
	/**
	 * The application's client. Every wrapper callback delegates to it.
	 */
	private WebViewClient webViewClient;
	
	public WebView(Context context) {
		this(context, null);
	}
	
	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setWebViewClient(WebViewClient client) {
		this.webViewClient = client;
		final WebView outer = this;
		// Media stream URLs are handled first; everything else goes to the client that was set
		super.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				// The check short-circuits: when MediaStream claims the URL, the app's client
				// never sees it. Otherwise the app's answer decides whether the WebView loads the
				// URL itself.
				return outer.stream.shouldOverrideUrlLoading(view, url) || outer.webViewClient.shouldOverrideUrlLoading(view, url);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
				// This request-based overload converts the URL to a string for MediaStream. It
				// then passes the original request to the app's client, which keeps access to the
				// request's headers and method.
				return outer.stream.shouldOverrideUrlLoading(view, request.getUrl().toString()) || outer.webViewClient.shouldOverrideUrlLoading(view, request);
			}

			// The remaining overrides only forward to the app's client. Any callback not
			// overridden here runs the WebViewClient default and never reaches the app's client.
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				outer.webViewClient.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				outer.webViewClient.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(android.webkit.WebView view, String url) {
				outer.webViewClient.onLoadResource(view, url);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onPageCommitVisible(android.webkit.WebView view, String url) {
				outer.webViewClient.onPageCommitVisible(view, url);
			}

			// Both shouldInterceptRequest overloads return the app's response unchanged, so a null
			// result lets the WebView load the resource normally.
			@Override
			@Deprecated
			public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
				return outer.webViewClient.shouldInterceptRequest(view, url);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
				return outer.webViewClient.shouldInterceptRequest(view, request);
			}

			@Override
			@Deprecated
			public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
				outer.webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
			}

			@Override
			@Deprecated
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				outer.webViewClient.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
				outer.webViewClient.onReceivedError(view, request, error);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				outer.webViewClient.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
				outer.webViewClient.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
				outer.webViewClient.doUpdateVisitedHistory(view, url, isReload);
			}

			// The handler is passed through untouched, so the app's client alone decides whether
			// to proceed or cancel on an SSL error.
			@Override
			public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
				outer.webViewClient.onReceivedSslError(view, handler, error);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
				outer.webViewClient.onReceivedClientCertRequest(view, request);
			}

			@Override
			public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
				outer.webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			// Key events go only to the app's client; MediaStream is not consulted for them.
			@Override
			public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
				return outer.webViewClient.shouldOverrideKeyEvent(view, event);
			}

			@Override
			@Deprecated
			public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
				outer.webViewClient.onUnhandledKeyEvent(view, event);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onUnhandledInputEvent(android.webkit.WebView view, InputEvent event) {
				outer.webViewClient.onUnhandledInputEvent(view, event);
			}

			@Override
			public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
				outer.webViewClient.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
				outer.webViewClient.onReceivedLoginRequest(view, realm, account, args);
			}

		});
	}
	
}
