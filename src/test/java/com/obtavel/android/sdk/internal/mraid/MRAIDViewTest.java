package com.obtavel.android.sdk.internal.mraid;

import static com.obtavel.android.sdk.AdTestSupport.creative;
import static com.obtavel.android.sdk.AdTestSupport.field;
import static com.obtavel.android.sdk.AdTestSupport.loadInterstitial;
import static com.obtavel.android.sdk.AdTestSupport.showInterstitial;
import static com.obtavel.android.sdk.AdTestSupport.startRequestedActivity;
import static com.obtavel.android.sdk.AdTestSupport.webView;
import static com.obtavel.android.sdk.ShadowRecordingWebView.loadedUrls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.obtavel.android.sdk.AdTestSupport;
import com.obtavel.android.sdk.ObtaVelBrowser;
import com.obtavel.android.sdk.ShadowRecordingWebView;
import com.obtavel.android.sdk.internal.Interstitial;
import com.obtavel.stubs.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class MRAIDViewTest {

    private StandInAdServer adServer;
    private final AdTestSupport.Events events = new AdTestSupport.Events();

    @Before
    public void setUp() throws Exception {
        adServer = StandInAdServer.start();
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    private String lastLoadedUrl(WebView webView) {
        List<String> urls = loadedUrls(webView);
        return urls.get(urls.size() - 1);
    }

    @Test
    public void loadExpandAndResize() throws Exception {
        adServer.serve("mraid-1");
        WebView webView = webView(loadInterstitial("mraid-1", events).getMRAIDViewController());
        List<String> urls = loadedUrls(webView);
        assertTrue(urls.contains("javascript:mraid._setPlacementType(\"interstitial\");"));

        assertTrue(creative(webView, "mraid://load"));
        assertTrue(creative(webView, "mraid://load"));
        assertEquals(Collections.singletonList("loaded"), events.names);
        assertTrue(urls.contains("javascript:mraid._setState(\"default\");"));
        assertTrue(urls.contains("javascript:mraid._fireEvent(\"ready\");"));

        creative(webView, "mraid://expandProperties?width=300&height=250&useCustomClose=true");
        creative(webView, "mraid://expand");
        assertTrue(urls.contains("javascript:mraid._setState(\"expanded\");"));
        assertEquals("javascript:mraid._fireEvent(\"stateChange\", \"expanded\");", lastLoadedUrl(webView));

        creative(webView, "mraid://resizeProperties?width=100&height=50&offsetX=0&offsetY=0&customClosePosition=top-left&allowOffscreen=false");
        creative(webView, "mraid://resize");
        assertEquals("javascript:mraid._fireEvent(\"error\", \"\", \"resize\");", lastLoadedUrl(webView));
    }

    @Test
    public void resizeOffsetsTheDefaultPositionEachTime() {
        WebView webView = new MRAIDView(RuntimeEnvironment.getApplication(), new Rect(0, 0, 320, 470)).webView;
        creative(webView, "mraid://load");
        creative(webView, "mraid://resizeProperties?width=100&height=50&offsetX=10&offsetY=20");
        creative(webView, "mraid://resize");
        creative(webView, "mraid://resize");
        assertEquals("javascript:mraid._setCurrentPosition(10, 20, 100, 50);", lastLoadedUrl(webView));
    }

    @Test
    public void orientationPropertiesSetTheActivityOrientation() throws Exception {
        adServer.serve("mraid-2");
        ActivityController<Activity> controller = showInterstitial("mraid-2", events);
        Activity activity = controller.get();
        WebView webView = webView(field(activity, "interstitial"));
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        creative(webView, "mraid://orientationProperties?allowOrientationChange=true&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        creative(webView, "mraid://orientationProperties?allowOrientationChange=true&forceOrientation=none");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // no change allowed and none forced: the screen keeps its orientation, portrait here
        creative(webView, "mraid://orientationProperties?allowOrientationChange=false&forceOrientation=none");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // the user's rotation lock wins over a forced orientation
        creative(webView, "mraid://orientationProperties?allowOrientationChange=true&forceOrientation=none");
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        creative(webView, "mraid://orientationProperties?forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // the screen turns: the activity stays (its manifest entry handles the change) and the page learns the new orientation and size
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(events.names.contains("dismissed"));
        List<String> urls = loadedUrls(webView);
        assertTrue(urls.contains("javascript:mraid.orientation.set(90)"));
        assertEquals("javascript:mraid._setScreenSize(470, 320);", urls.get(urls.size() - 1));
    }

    @Test
    public void openAndLinksAfterLoadStartTheBrowser() throws Exception {
        adServer.serve("mraid-3");
        Interstitial interstitial = loadInterstitial("mraid-3", events);
        WebView webView = webView(interstitial.getMRAIDViewController());
        // before load, the web view follows links itself
        assertFalse(creative(webView, "http://ads.adserver.example/landing?before=load"));
        creative(webView, "mraid://load");
        interstitial.showAd();
        startRequestedActivity();

        creative(webView, "mraid://open?url=http%3A%2F%2Fads.adserver.example%2Flanding%3Fvia%3Dopen");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ObtaVelBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://ads.adserver.example/landing?via=open", browser.getStringExtra("OBTAVEL_DESTINATION_URL_KEY"));
        Robolectric.buildActivity(ObtaVelBrowser.class, browser).setup().destroy();

        assertTrue(creative(webView, "http://ads.adserver.example/landing?via=link"));
        browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://ads.adserver.example/landing?via=link", browser.getStringExtra("OBTAVEL_DESTINATION_URL_KEY"));
        Robolectric.buildActivity(ObtaVelBrowser.class, browser).setup().destroy();
    }

    @Test
    public void customCommandsHideAndShowTheCloseButtonThatCloses() throws Exception {
        adServer.serve("mraid-4");
        ActivityController<Activity> activity = showInterstitial("mraid-4", events);
        Object viewController = field(activity.get(), "interstitial");
        WebView webView = webView(viewController);
        View closeButton = (View) field(field(viewController, "mraidView"), "closeButton");
        assertEquals(View.GONE, closeButton.getVisibility());

        creative(webView, "mraid://MNUnhideClose");
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        creative(webView, "mraid://MNHideClose");
        assertEquals(View.GONE, closeButton.getVisibility());
        creative(webView, "mraid://MNUnhideClose");

        closeButton.performClick();
        assertEquals("javascript:mraid._fireEvent(\"stateChange\", \"hidden\");", lastLoadedUrl(webView));
        assertTrue(activity.get().isFinishing());
        assertNull(field(viewController, "mraidView"));
        activity.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "show", "shown", "dismiss", "dismissed"), events.names);
    }

}
