package com.obtavel.android.sdk.internal;

import static com.obtavel.android.sdk.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import com.obtavel.stubs.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void resolveFollowsTheClickRedirectToTheLandingPage() throws Exception {
        StandInAdServer adServer = StandInAdServer.start();
        assertEquals("http://ads.adserver.example/landing?id=unit-7", resolve("http://ads.adserver.example/m/v1/click?id=unit-7"));
        adServer.stop();
    }

    @Test
    public void trackAndResolveReportAnUnreachableUrlAsAnError() throws Exception {
        StandInAdServer adServer = StandInAdServer.start();
        adServer.stop();
        AtomicReference<Object> result = new AtomicReference<>();
        TrackerRequestHandler.track("http://ads.adserver.example/m/v1/imp?id=unit-8", "test", new TrackerResponseHandler() {
            public void processTrackerResponse(String response) { result.set(response); }
            public void processTrackerError(Throwable responseError) { result.set(responseError); }
        });
        idleUntil(() -> result.get() != null);
        assertEquals(java.net.ConnectException.class, result.get().getClass());
        assertEquals("error", resolve("http://ads.adserver.example/m/v1/click?id=unit-8"));
    }

    /** Resolves the URL as the SDK does, and gives the resolved URL, or "error" when the handler reports one. */
    private static String resolve(String url) throws InterruptedException {
        AtomicReference<String> resolved = new AtomicReference<>();
        UrlResolutionRequestHandler.resolve(url, new UrlResolutionResponseHandler() {
            public void processUrlResolutionResponse(String resolvedUrl) { resolved.set(resolvedUrl); }
            public void processUrlResolutionError() { resolved.set("error"); }
        });
        idleUntil(() -> resolved.get() != null);
        return resolved.get();
    }

}
