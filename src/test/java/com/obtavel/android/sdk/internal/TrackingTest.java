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
        AtomicReference<String> resolved = new AtomicReference<>();
        UrlResolutionRequestHandler.resolve("http://ads.adserver.example/m/v1/click?id=unit-7", new UrlResolutionResponseHandler() {
            public void processUrlResolutionResponse(String resolvedUrl) { resolved.set(resolvedUrl); }
            public void processUrlResolutionError() { resolved.set("error"); }
        });
        idleUntil(() -> resolved.get() != null);
        assertEquals("http://ads.adserver.example/landing?id=unit-7", resolved.get());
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

        AtomicReference<String> resolved = new AtomicReference<>();
        UrlResolutionRequestHandler.resolve("http://ads.adserver.example/m/v1/click?id=unit-8", new UrlResolutionResponseHandler() {
            public void processUrlResolutionResponse(String resolvedUrl) { resolved.set(resolvedUrl); }
            public void processUrlResolutionError() { resolved.set("error"); }
        });
        idleUntil(() -> resolved.get() != null);
        assertEquals("error", resolved.get());
    }

}
