package com.obtavel.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obtavel.android.sdk.internal.Interstitial;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests do in place of the device and the creative's script. */
public final class AdTestSupport {

    /** An app's interstitial listener that keeps the names of its callbacks. */
    public static class Events implements ObtaVelInterstitialListener {
        /**
         * Callbacks are kept in call order, and one that fires twice is recorded twice.
         */
        public final List<String> names = new ArrayList<>();
        public void onInterstitialLoaded(ObtaVelInterstitial interstitial) { names.add("loaded"); }
        public void onInterstitialFailed(ObtaVelInterstitial interstitial) { names.add("failed"); }
        public void onInterstitialShow(ObtaVelInterstitial interstitial) { names.add("show"); }
        public void onInterstitialShown(ObtaVelInterstitial interstitial) { names.add("shown"); }
        public void onInterstitialDismiss(ObtaVelInterstitial interstitial) { names.add("dismiss"); }
        public void onInterstitialDismissed(ObtaVelInterstitial interstitial) { names.add("dismissed"); }
    }

    /** Runs the main looper until the condition holds, as the device would while background work ends. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15-second budget fails the test with an AssertionError, unlike a loop that gives up
        // silently.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background work, such as the ad request, finish between idles.
            Thread.sleep(5);
        }
    }

    /** A private field's value, such as an ad's prefetched view controller. */
    public static Object field(Object object, String name) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionErrors, so callers declare no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** The WebView of an MRAIDInterstitialViewController's ad view. */
    public static WebView webView(Object viewController) {
        // Field names are looked up at runtime, so renaming mraidView or webView breaks this only
        // when a test runs.
        return (WebView) field(field(viewController, "mraidView"), "webView");
    }

    /** The ad's web view once its creative arrived from the ad server. */
    public static WebView awaitCreative(Object viewController) throws Exception {
        WebView webView = webView(viewController);
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return webView;
    }

    /** What the creative's script does: it navigates to the URL, which the web view's client takes. */
    public static boolean creative(WebView webView, String url) {
        // Returns whether the client took the URL instead of letting the web view load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Gets an interstitial as an app does and loads it from the ad server, until its creative arrived. */
    public static Interstitial loadInterstitial(String adUnitId, ObtaVelInterstitialListener listener) throws Exception {
        // Set before getInterstitial, because with prefetch on, getting an interstitial already
        // sends an ad request.
        ObtaVelSettings.setSecureConnection(false);
        ObtaVelSettings.setPrefetch(false);
        ObtaVelInterstitial interstitial = ObtaVelInterstitial.getInterstitial(RuntimeEnvironment.getApplication(), adUnitId);
        interstitial.setListener(listener);
        interstitial.loadAd();
        // The cast to the internal Interstitial reaches the view controller, which the public type
        // does not expose.
        awaitCreative(((Interstitial) interstitial).getMRAIDViewController());
        return (Interstitial) interstitial;
    }

    /** Loads an interstitial, plays its creative's load, and shows it in its activity. */
    public static ActivityController<Activity> showInterstitial(String adUnitId, ObtaVelInterstitialListener listener) throws Exception {
        Interstitial interstitial = loadInterstitial(adUnitId, listener);
        // The creative's load makes the ad ready; showAd before it would have nothing to show.
        creative(webView(interstitial.getMRAIDViewController()), "mraid://load");
        interstitial.showAd();
        return startRequestedActivity();
    }

    /** Starts the activity that the SDK last asked Android for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startRequestedActivity() throws Exception {
        // If the SDK asked for no activity, the intent is null and the next line throws. A T that
        // does not match the started class fails with a ClassCastException where the caller uses
        // it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

}
