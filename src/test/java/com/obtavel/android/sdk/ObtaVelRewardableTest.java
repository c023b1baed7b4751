/*
 * Tests ObtaVelRewardable against a local ad server that each test starts itself. The first test
 * loads a rewarded ad for a view in a running activity and plays its creative's load and MNReward
 * call. It checks that the listener receives the reward with its percent-encoded type decoded. The
 * second switches prefetch off while prefetch requests are in flight and checks that no prefetched
 * view controller is kept.
 */
package com.obtavel.android.sdk;

import static com.obtavel.android.sdk.AdTestSupport.awaitCreative;
import static com.obtavel.android.sdk.AdTestSupport.creative;
import static com.obtavel.android.sdk.AdTestSupport.field;
import static com.obtavel.android.sdk.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obtavel.android.sdk.internal.Rewardable;
import com.obtavel.stubs.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObtaVelRewardableTest {

    @Test
    public void mnRewardRewardsTheUser() throws Exception {
        StandInAdServer adServer = StandInAdServer.start();
        adServer.serve("rewarded-1");
        ObtaVelSettings.setSecureConnection(false);
        ObtaVelSettings.setPrefetch(false);
        List<ObtaVelReward> rewards = new ArrayList<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The extra "lives" parameter given here must reach the ad request, as checked below.
        ObtaVelRewardable rewardable = ObtaVelRewardable.getRewardable(new FrameLayout(game), "rewarded-1", Collections.singletonMap("lives", "0"));
        rewardable.setListener(new ObtaVelRewardableListener() {
            public void onRewardableLoaded(ObtaVelRewardable ad) { }
            public void onRewardableFailed(ObtaVelRewardable ad) { }
            public void onRewardableShow(ObtaVelRewardable ad) { }
            public void onRewardableShown(ObtaVelRewardable ad) { }
            public void onRewardableRewardUser(ObtaVelRewardable ad, ObtaVelReward reward) { rewards.add(reward); }
            public void onRewardableDismiss(ObtaVelRewardable ad) { }
            public void onRewardableDismissed(ObtaVelRewardable ad) { }
        });
        rewardable.loadAd();
        WebView webView = awaitCreative(((Rewardable) rewardable).getMRAIDViewController());
        creative(webView, "mraid://load");
        assertTrue(rewardable.isAdReady());
        // The raw query of the first ad request must contain the extra parameter's name.
        assertTrue(adServer.requests("/m/v1/ad").get(0).getRawQuery().contains("lives"));

        // The type arrives percent-encoded as extra%20life. The listener must receive it decoded
        // as "extra life", with the amount kept as the string "1".
        creative(webView, "mraid://MNReward?type=extra%20life&amount=1");
        assertEquals(1, rewards.size());
        assertEquals("extra life", rewards.get(0).getType());
        assertEquals("1", rewards.get(0).getAmount());
        adServer.stop();
    }

    @Test
    public void setPrefetchFalseWhileThePrefetchIsInFlightDropsItsAnswer() throws Exception {
        StandInAdServer adServer = StandInAdServer.start();
        adServer.serve("rewarded-2");
        ObtaVelSettings.setSecureConnection(false);
        // Prefetch is on before getRewardable, so each rewardable has a prefetch request task to
        // read.
        ObtaVelSettings.setPrefetch(true);
        // one prefetch is answered with an ad, the other fails
        for (String adUnitId : Arrays.asList("rewarded-2", "unserved-rewarded-2")) {
            Rewardable rewardable = (Rewardable) ObtaVelRewardable.getRewardable(RuntimeEnvironment.getApplication(), adUnitId);
            // The task is read before prefetch is switched off, so the test waits for that same
            // request to end.
            AsyncTask<?, ?, ?> request = (AsyncTask<?, ?, ?>) field(rewardable, "prefetchRequestHandler");
            rewardable.setPrefetch(false);
            idleUntil(() -> request.getStatus() == AsyncTask.Status.FINISHED);
            // Once the task has ended, no prefetched view controller is kept, whether the server
            // answered with an ad or the request failed.
            assertNull(field(rewardable, "prefetchMRAIDInterstitialViewController"));
        }
        adServer.stop();
    }

}
