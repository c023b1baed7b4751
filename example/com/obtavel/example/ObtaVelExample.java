package com.obtavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obtavel.android.sdk.ObtaVelInterstitial;
import com.obtavel.android.sdk.ObtaVelInterstitialListener;
import com.obtavel.android.sdk.ObtaVelReward;
import com.obtavel.android.sdk.ObtaVelRewardable;
import com.obtavel.android.sdk.ObtaVelRewardableListener;
import com.obtavel.android.sdk.ObtaVelSettings;
import com.obtavel.stubs.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * A game that shows an interstitial and a rewarded ad from the stand-in ad server, under Robolectric:
 * mvn test -Dtest=ObtaVelExample
 *
 * Robolectric's WebView runs no JavaScript, so where the creative's script would act, the example hands the ad
 * view the mraid:// URL that the script would navigate to; and it starts the activity that the SDK asked
 * Android for, as Android would, and destroys it once it finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ObtaVelExample {

    /**
     * The shown ad's activity, or null once it finished and was destroyed, so creative() tears
     * each activity down only once.
     */
    private ActivityController<? extends Activity> adActivity;

    @Test
    public void run() throws Exception {
        // Both ad units are served before any ad is got; an ad unit the server does not serve ends
        // in onInterstitialFailed or onRewardableFailed.
        StandInAdServer adServer = StandInAdServer.start();
        adServer.serve("level-end");
        adServer.serve("extra-life");
        ObtaVelSettings.setSecureConnection(false);
        // With prefetch off, getting an ad sends no request, and each ad is requested only by its
        // loadAd().
        ObtaVelSettings.setPrefetch(false);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout gameView = new FrameLayout(game);
        game.setContentView(gameView);

        // the game's part
        ObtaVelInterstitial interstitial = ObtaVelInterstitial.getInterstitial(game, "level-end", Collections.singletonMap("level", "3"));
        interstitial.setListener(new ObtaVelInterstitialListener() {
            // Showing from onInterstitialLoaded makes "show" follow "loaded" straight away; the
            // SDK then asks Android for the ad's activity.
            public void onInterstitialLoaded(ObtaVelInterstitial ad) { System.out.println("onInterstitialLoaded"); ad.showAd(); }
            public void onInterstitialFailed(ObtaVelInterstitial ad) { System.out.println("onInterstitialFailed"); }
            public void onInterstitialShow(ObtaVelInterstitial ad) { System.out.println("onInterstitialShow"); }
            public void onInterstitialShown(ObtaVelInterstitial ad) { System.out.println("onInterstitialShown"); }
            public void onInterstitialDismiss(ObtaVelInterstitial ad) { System.out.println("onInterstitialDismiss"); }
            public void onInterstitialDismissed(ObtaVelInterstitial ad) { System.out.println("onInterstitialDismissed"); }
        });
        interstitial.loadAd();
        awaitCreative(interstitial);
        // The order is fixed: the creative's load makes the ad loaded and shown, and only then is
        // there an activity to start and a creative to close.
        creative(interstitial, "mraid://load");
        startRequestedActivity();
        // Close finishes the ad's activity, and creative() then destroys it before the rewardable
        // is got.
        creative(interstitial, "mraid://close");

        // Unlike the interstitial, the rewardable is got from the game's view and not from a
        // context.
        ObtaVelRewardable rewardable = ObtaVelRewardable.getRewardable(gameView, "extra-life", Collections.singletonMap("lives", "0"));
        rewardable.setListener(new ObtaVelRewardableListener() {
            public void onRewardableLoaded(ObtaVelRewardable ad) { System.out.println("onRewardableLoaded"); ad.showAd(); }
            public void onRewardableFailed(ObtaVelRewardable ad) { System.out.println("onRewardableFailed"); }
            public void onRewardableShow(ObtaVelRewardable ad) { System.out.println("onRewardableShow"); }
            public void onRewardableShown(ObtaVelRewardable ad) { System.out.println("onRewardableShown"); }
            public void onRewardableRewardUser(ObtaVelRewardable ad, ObtaVelReward reward) {
                System.out.println("onRewardableRewardUser " + reward.getAmount() + " " + reward.getType());
            }
            public void onRewardableDismiss(ObtaVelRewardable ad) { System.out.println("onRewardableDismiss"); }
            public void onRewardableDismissed(ObtaVelRewardable ad) { System.out.println("onRewardableDismissed"); }
        });
        rewardable.loadAd();
        awaitCreative(rewardable);
        creative(rewardable, "mraid://load");
        startRequestedActivity();
        // The reward's type and amount come from the query, here type "life" and amount "1", both
        // handed on as strings.
        creative(rewardable, "mraid://MNReward?type=life&amount=1");
        creative(rewardable, "mraid://close");

        // Impressions are sent in the background, one per shown ad, so this waits for two. The
        // loop gives up silently, and the line below prints whatever arrived.
        runMainLoopUntil(() -> adServer.requests("/m/v1/imp").size() == 2);
        System.out.println("impressions: " + adServer.requests("/m/v1/imp"));
        adServer.stop();
    }

    /** Runs Android's main loop until the ad's creative arrived in its web view. */
    private static void awaitCreative(Object ad) throws Exception {
        WebView webView = webView(ad);
        // The creative counts as arrived once the web view was given data with a base URL.
        runMainLoopUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }

    /** Starts the activity that the SDK asked Android for, as Android would. */
    private void startRequestedActivity() throws Exception {
        // This takes the next requested activity; if the SDK asked for none, the intent is null
        // and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume, as Android would before
        // the ad counts as shown.
        adActivity = Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** What the creative's script does: it navigates to the URL, which the ad view's WebViewClient takes. */
    private void creative(Object ad, String url) throws Exception {
        WebView webView = webView(ad);
        // The client's answer is ignored here; only its side effects on the ad matter.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        if (adActivity != null && adActivity.get().isFinishing()) {
            adActivity.pause().stop().destroy();
            adActivity = null;
        }
    }

    /** The ad view's WebView: getMRAIDViewController() of the SDK's ad, its mraidView, and that view's webView. */
    private static WebView webView(Object ad) throws Exception {
        // Called reflectively, so one helper serves both interstitial and rewardable without
        // casting to internal classes.
        Object controller = ad.getClass().getMethod("getMRAIDViewController").invoke(ad);
        Object mraidView = field(controller, "mraidView");
        return (WebView) field(mraidView, "webView");
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the object's own class; a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void runMainLoopUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of about 10 ms, so roughly 2 seconds; the sleep lets background
        // requests progress between idles.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
