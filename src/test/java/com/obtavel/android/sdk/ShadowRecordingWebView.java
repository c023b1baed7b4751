package com.obtavel.android.sdk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView shadow, keeping every URL that the web view was asked to load (its javascript: ones too). */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    private final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    public static List<String> loadedUrls(WebView webView) {
        return ((ShadowRecordingWebView) Shadow.extract(webView)).loadedUrls;
    }

}
