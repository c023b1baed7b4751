/*
 * Robolectric tests of ObtaVelBrowser. ObtaVelBrowser.open only records a start request with
 * Android, so the helper builds the activity from that recorded intent. The tests then reach the
 * browser's private web view by reflection. They click its buttons and check the shadow's
 * invocation counts, and they call its WebViewClient directly to check which URLs stay in the
 * browser and which are handed to another app.
 */
package com.obtavel.android.sdk;

import static com.obtavel.android.sdk.AdTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ObtaVelBrowserTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private ActivityController<ObtaVelBrowser> open(String url) {
        ObtaVelBrowser.open(application, url);
        // setup takes the activity through create, start and resume, as Android would after the
        // start request.
        return Robolectric.buildActivity(ObtaVelBrowser.class, shadowOf(application).getNextStartedActivity()).setup();
    }

    @Test
    public void browserLoadsTheUrlAndItsButtonsActOnItsWebView() throws Exception {
        ActivityController<ObtaVelBrowser> browser = open("http://ads.adserver.example/landing?id=1");
        // While the first browser is up, a second open records no start request.
        ObtaVelBrowser.open(application, "http://ads.adserver.example/landing?id=2");
        assertNull(shadowOf(application).getNextStartedActivity());

        WebView webView = (WebView) field(browser.get(), "webView");
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("http://ads.adserver.example/landing?id=1", shadowWebView.getLastLoadedUrl());
        // The clicks below expect a button bar with id 1 whose children 0 to 3 are back, forward,
        // reload and close.
        ViewGroup buttons = browser.get().findViewById(1);

        // Two history entries give the shadow web view a page to go back from and one to go
        // forward to.
        shadowWebView.pushEntryToHistory("http://ads.adserver.example/landing?id=1");
        shadowWebView.pushEntryToHistory("http://ads.adserver.example/landing?page=2");
        buttons.getChildAt(0).performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        buttons.getChildAt(1).performClick();
        assertEquals(1, shadowWebView.getGoForwardInvocations());
        buttons.getChildAt(2).performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());
        // Child 3 closes the browser by finishing its activity.
        buttons.getChildAt(3).performClick();
        assertTrue(browser.get().isFinishing());

        // Pausing the browser pauses its web view as well.
        browser.pause();
        assertTrue(shadowWebView.wasOnPauseCalled());
        browser.stop().destroy();
        // After the first browser is destroyed, a fresh one must open and go through its whole
        // lifecycle without error.
        open("http://ads.adserver.example/landing?id=3").pause().stop().destroy();
    }

    @Test
    public void deepLinksGoToTheAppThatHandlesThem() throws Exception {
        // An activity for ACTION_VIEW with the market scheme is registered, so a market: link
        // resolves to an app.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.DetailsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(store, filter);
        ActivityController<ObtaVelBrowser> browser = open("http://ads.adserver.example/landing?id=4");
        WebView webView = (WebView) field(browser.get(), "webView");

        // Returning false lets the web view load the URL itself. Both the http link and a scheme
        // that no app handles stay in the browser, which keeps running.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://ads.adserver.example/landing?id=5"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "unhandled://details"));
        assertFalse(browser.get().isFinishing());

        // A market: link that an app resolves is taken over. The client returns true, a VIEW
        // intent with that exact URI is started from the browser, and the browser finishes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        Intent deepLink = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), deepLink.getData());
        assertTrue(browser.get().isFinishing());
        browser.pause().stop().destroy();
    }

}
