package com.obtavel.android.sdk.internal.mediastream;

import static com.obtavel.android.sdk.AdTestSupport.creative;
import static com.obtavel.android.sdk.AdTestSupport.field;
import static com.obtavel.android.sdk.AdTestSupport.idleUntil;
import static com.obtavel.android.sdk.AdTestSupport.showInterstitial;
import static com.obtavel.android.sdk.AdTestSupport.webView;
import static com.obtavel.android.sdk.ShadowRecordingWebView.loadedUrls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.obtavel.android.sdk.AdTestSupport;
import com.obtavel.android.sdk.ShadowRecordingWebView;
import com.obtavel.stubs.StandInAdServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class MediaStreamTest {

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x02, (byte) 0x80, (byte) 0xbf};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};

    /** The stream server: sends its frames to each client that connects. */
    private static class StreamServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private final byte[][] frames;
        volatile WebSocket client;

        StreamServer(byte[]... frames) throws InterruptedException {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            this.frames = frames;
            start();
            started.await();
        }

        String url() {
            return "ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            client = conn;
            for (byte[] frame : frames) {
                conn.send(frame);
            }
        }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { started.countDown(); }
    }

    /** An ADTS frame of AAC LC, 44.1 kHz, stereo, `length` bytes long with its 7 byte header. */
    private static byte[] adts(int length) {
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xf1;
        frame[2] = (byte) (1 << 6 | 4 << 2);
        frame[3] = (byte) (2 << 6 | (length >> 11) & 0x03);
        frame[4] = (byte) (length >> 3);
        frame[5] = (byte) ((length & 0x07) << 5 | 0x1f);
        frame[6] = (byte) 0xfc;
        return frame;
    }

    private StandInAdServer adServer;
    private StreamServer streamServer;
    private android.webkit.WebView webView;
    private MediaStream stream;
    private List<String> urls;

    @Before
    public void setUp() throws Exception {
        adServer = StandInAdServer.start();
        String adUnitId = "stream-" + System.nanoTime();
        adServer.serve(adUnitId);
        webView = webView(field(showInterstitial(adUnitId, new AdTestSupport.Events()).get(), "interstitial"));
        stream = (MediaStream) field(webView, "stream");
        urls = loadedUrls(webView);
    }

    @After
    public void tearDown() throws Exception {
        creative(webView, "mnstream://close");
        if (streamServer != null) {
            streamServer.stop();
        }
        adServer.stop();
    }

    private void open(String url, int connectTimeout, int idleTimeout) {
        creative(webView, "mnstream://open?url=" + Uri.encode(url) + "&ct=" + connectTimeout + "&it=" + idleTimeout);
    }

    @Test
    public void videoParameterSetsMakeTheFormatAndTheVideoViewAndReconnectAndCloseKeepTheirWord() throws Exception {
        streamServer = new StreamServer(SPS, PPS, IDR);
        open(streamServer.url(), 5000, 5000);
        ViewGroup adView = (ViewGroup) webView.getParent();
        idleUntil(() -> adView.getChildAt(0) instanceof TextureView);
        idleUntil(() -> ((java.util.Collection<?>) field(stream, "videoBufferQueue")).size() == 3);
        assertTrue(urls.contains("javascript:mnstream._onopen();"));

        MediaFormat format = (MediaFormat) field(stream, "videoFormat");
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, format.getString(MediaFormat.KEY_MIME));
        assertEquals(ByteBuffer.wrap(SPS), format.getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(PPS), format.getByteBuffer("csd-1"));

        // the device's surface arrives: a decoder takes the frames, then waits for more
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        TextureView.SurfaceTextureListener surfaceListener = ((TextureView) adView.getChildAt(0)).getSurfaceTextureListener();
        surfaceListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        idleUntil(() -> field(stream, "videoDecoder") != null);
        VideoDecoder decoder = (VideoDecoder) field(stream, "videoDecoder");
        idleUntil(() -> ((Collection<?>) field(stream, "videoBufferQueue")).isEmpty() && decoder.getState() == Thread.State.WAITING);

        // the old socket's end, and the old view's surface leaving, do not end the new one
        WebSocket firstClient = streamServer.client;
        surfaceListener.onSurfaceTextureDestroyed(null);
        creative(webView, "mnstream://reconnect?url=" + Uri.encode(streamServer.url()) + "&ct=5000&it=5000");
        decoder.join(5000);
        assertFalse(decoder.isAlive());
        idleUntil(() -> streamServer.client != firstClient && firstClient.isClosed() && adView.getChildAt(0) instanceof TextureView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStream.StreamStatus.OPEN, stream.status);
        assertFalse(urls.contains("javascript:mnstream._onerror()") || urls.contains("javascript:mnstream._onfailed();"));

        creative(webView, "mnstream://close");
        assertEquals("javascript:mnstream._onclose();", urls.get(urls.size() - 1));
        assertFalse(adView.getChildAt(0) instanceof TextureView);
    }

    @Test
    public void unmutedAudioFramesFeedTheAudioDecoderUntilMuted() throws Exception {
        List<Integer> decodedFrames = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> decodedFrames.add(in.remaining())));
        streamServer = new StreamServer(adts(16));
        open(streamServer.url(), 5000, 5000);
        idleUntil(() -> urls.contains("javascript:mnstream._onopen();"));
        assertNull(field(stream, "audioDecoder"));

        creative(webView, "mnstream://unmute");
        byte[] twoFrames = new byte[16 + 24];
        System.arraycopy(adts(16), 0, twoFrames, 0, 16);
        System.arraycopy(adts(24), 0, twoFrames, 16, 24);
        streamServer.client.send(twoFrames);
        idleUntil(() -> decodedFrames.size() == 2);
        assertEquals(Arrays.asList(16, 24), decodedFrames);
        MediaFormat format = (MediaFormat) field(stream, "audioFormat");
        assertEquals(44100, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(ByteBuffer.wrap(new byte[] {0x12, 0x10}), format.getByteBuffer("csd-0"));

        // a frame, then a header cut short; a frame, then a header that gives no length
        byte[] frameAndHalfHeader = Arrays.copyOf(adts(16), 16 + 4);
        System.arraycopy(adts(16), 0, frameAndHalfHeader, 16, 4);
        byte[] frameAndEmptyHeader = Arrays.copyOf(adts(16), 16 + 7);
        System.arraycopy(adts(7), 0, frameAndEmptyHeader, 16, 7);
        frameAndEmptyHeader[16 + 5] = 0x1f;
        streamServer.client.send(frameAndHalfHeader);
        streamServer.client.send(frameAndEmptyHeader);
        idleUntil(() -> decodedFrames.size() == 4);
        assertEquals(Arrays.asList(16, 24, 16, 16), decodedFrames);

        AudioDecoder decoder = (AudioDecoder) field(stream, "audioDecoder");
        creative(webView, "mnstream://mute");
        streamServer.client.send(adts(16));
        idleUntil(() -> field(stream, "audioDecoder") == null);
        decoder.join(5000);
        assertFalse(decoder.isAlive());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) field(decoder, "audioTrack")).getState());
    }

    @Test
    public void streamsEndInOnFailedWithoutWebSocketAndInOnIdleTimeoutWhenSilent() throws Exception {
        try (ServerSocket noWebSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String noWebSocketUrl = "ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + noWebSocket.getLocalPort();
            open(noWebSocketUrl, 300, 0);
            idleUntil(() -> urls.contains("javascript:mnstream._onfailed();"));
            // a reconnect that times out too leaves the stream closed, to be opened again
            creative(webView, "mnstream://reconnect?url=" + Uri.encode(noWebSocketUrl) + "&ct=300&it=0");
            idleUntil(() -> stream.status == MediaStream.StreamStatus.CLOSED);
        }

        streamServer = new StreamServer(IDR);
        open(streamServer.url(), 5000, 300);
        idleUntil(() -> urls.contains("javascript:mnstream._onidletimeout()"));
        assertTrue(urls.contains("javascript:mnstream._onopen();"));
        assertFalse(urls.contains("javascript:mnstream._onerror()"));
    }

    @Test
    public void theClientsRequestBasedUrlOverrideIsCalled() {
        List<String> overridden = new ArrayList<>();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                return overridden.add(request.getUrl().toString());
            }
        });
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://ads.adserver.example/landing"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        assertEquals(Collections.singletonList("http://ads.adserver.example/landing"), overridden);
    }

}
