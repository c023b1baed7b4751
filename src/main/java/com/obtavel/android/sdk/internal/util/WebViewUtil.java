package com.obtavel.android.sdk.internal.util;

import android.webkit.WebView;

public final class WebViewUtil {

    /**
     * Pauses the web view with its activity, and stops its loading when the activity finishes.
     */
    public static void onPause(final WebView webView, final boolean isFinishing) {
        // Loading stops only when the activity finishes, so a paused ad that comes back keeps its
        // page.
        if (isFinishing) {
            webView.stopLoading();
        }
        webView.onPause();
    }

    /**
     * Resumes the web view with its activity.
     */
    public static void onResume(final WebView webView) {
        webView.onResume();
    }

}
