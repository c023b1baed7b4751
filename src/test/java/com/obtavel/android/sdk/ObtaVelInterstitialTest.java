package com.obtavel.android.sdk;

import static com.obtavel.android.sdk.AdTestSupport.awaitCreative;
import static com.obtavel.android.sdk.AdTestSupport.creative;
import static com.obtavel.android.sdk.AdTestSupport.field;
import static com.obtavel.android.sdk.AdTestSupport.idleUntil;
import static com.obtavel.android.sdk.AdTestSupport.startRequestedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.obtavel.android.sdk.internal.Interstitial;
import com.obtavel.android.sdk.internal.mraid.MRAIDInterstitialActivity;
import com.obtavel.stubs.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObtaVelInterstitialTest {

    private StandInAdServer adServer;
    /**
     * Because showAd is called on load, "show" follows "loaded" in every expected sequence.
     */
    private final AdTestSupport.Events listener = new AdTestSupport.Events() {
        @Override
        public void onInterstitialLoaded(ObtaVelInterstitial interstitial) {
            super.onInterstitialLoaded(interstitial);
            interstitial.showAd();
        }
    };
    /**
     * The test reads the listener's own list, so assertions see the callbacks in the order they
     * fired.
     */
    private final List<String> events = listener.names;

    @Before
    public void setUp() throws Exception {
        adServer = StandInAdServer.start();
        // Prefetch is off, so no test starts with a background ad request that it did not make.
        ObtaVelSettings.setSecureConnection(false);
        ObtaVelSettings.setPrefetch(false);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    @Test
    public void interstitialIsLoadedShownTrackedAndDismissed() throws Exception {
        adServer.serve("interstitial-1");
        ObtaVelInterstitial interstitial = ObtaVelInterstitial.getInterstitial(RuntimeEnvironment.getApplication(), "interstitial-1");
        interstitial.setListener(listener);
        interstitial.loadAd(Collections.singletonMap("score", "9"));
        WebView webView = awaitCreative(((Interstitial) interstitial).getMRAIDViewController());
        // The extra parameter given to loadAd must appear in the query of the first /m/v1/ad
        // request.
        assertTrue(adServer.requests("/m/v1/ad").get(0).getQuery().contains("score=9"));

        creative(webView, "mraid://load");
        assertEquals(Arrays.asList("loaded", "show"), events);

        ActivityController<Activity> activity = startRequestedActivity();
        assertTrue(activity.get() instanceof MRAIDInterstitialActivity);
        assertEquals(Arrays.asList("loaded", "show", "shown"), events);
        // The impression is sent in the background, so the main looper runs until the server holds
        // one /m/v1/imp request, whose query names the ad unit.
        idleUntil(() -> adServer.requests("/m/v1/imp").size() == 1);
        assertEquals("id=interstitial-1", adServer.requests("/m/v1/imp").get(0).getQuery());

        creative(webView, "mraid://close");
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "show", "shown", "dismiss", "dismissed"), events);
    }

    @Test
    public void unservedAdUnitFails() throws Exception {
        ObtaVelInterstitial interstitial = ObtaVelInterstitial.getInterstitial(RuntimeEnvironment.getApplication(), "unserved-1");
        interstitial.setListener(listener);
        interstitial.loadAd();
        // An ad unit the server was never told to serve produces exactly one callback, "failed".
        idleUntil(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("failed"), events);
    }

    /**
     * With prefetch on, the helper waits for the prefetched view controller's creative, plays its
     * load, and checks that exactly one ad request was made.
     */
    private Interstitial prefetched(String adUnitId) throws Exception {
        adServer.serve(adUnitId);
        ObtaVelSettings.setPrefetch(true);
        Interstitial interstitial = (Interstitial) ObtaVelInterstitial.getInterstitial(RuntimeEnvironment.getApplication(), adUnitId);
        interstitial.setListener(listener);
        creative(awaitCreative(field(interstitial, "prefetchMRAIDInterstitialViewController")), "mraid://load");
        assertEquals(1, adServer.requests("/m/v1/ad").size());
        return interstitial;
    }

    @Test
    public void loadAdHandsOverThePrefetchedAd() throws Exception {
        Interstitial interstitial = prefetched("prefetch-1");
        // loadAd hands over the prefetched ad without a second request. The ad is ready at once,
        // and the listener sees "loaded" then "show".
        interstitial.loadAd();
        assertTrue(interstitial.isAdReady());
        assertEquals(Arrays.asList("loaded", "show"), events);
        assertEquals(1, adServer.requests("/m/v1/ad").size());
    }

    @Test
    public void setPrefetchFalseDropsThePrefetchedAd() throws Exception {
        Interstitial interstitial = prefetched("prefetch-2");
        // With prefetch off, the prefetched ad is discarded and loadAd sends a second ad request.
        // No callback has fired by the time the server has received it.
        interstitial.setPrefetch(false);
        interstitial.loadAd();
        idleUntil(() -> adServer.requests("/m/v1/ad").size() == 2);
        assertTrue(events.isEmpty());
    }

    @Test
    public void setPrefetchFalseWhileThePrefetchIsInFlightDropsItsAnswer() throws Exception {
        adServer.serve("prefetch-3");
        ObtaVelSettings.setPrefetch(true);
        // one prefetch is answered with an ad, the other fails
        for (String adUnitId : Arrays.asList("prefetch-3", "unserved-2")) {
            Interstitial interstitial = (Interstitial) ObtaVelInterstitial.getInterstitial(RuntimeEnvironment.getApplication(), adUnitId);
            interstitial.setListener(listener);
            // The in-flight prefetch task is read before prefetch is switched off, so the test can
            // wait for that same task to finish.
            AsyncTask<?, ?, ?> request = (AsyncTask<?, ?, ?>) field(interstitial, "prefetchRequestHandler");
            interstitial.setPrefetch(false);
            idleUntil(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        }
        // Neither the answered prefetch nor the failed one reaches the listener.
        assertTrue(events.isEmpty());
    }

}
