package com.obtavel.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests do in place of the device and the creative's script. */
public final class AdTestSupport {

    /** Runs the main looper until the condition holds, as the device would while background work ends. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A private field's value, such as an ad's prefetched view controller. */
    public static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The WebView of an MRAIDInterstitialViewController's ad view. */
    public static WebView webView(Object viewController) throws Exception {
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
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Starts the activity that the SDK last asked Android for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startRequestedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

}
