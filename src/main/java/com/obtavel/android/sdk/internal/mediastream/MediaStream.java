/*
 * Connects a page shown in a WebView to native playback of a stream that arrives over a WebSocket.
 * The constructor injects a bundled script into the page. The page then sends commands as mnstream
 * URLs, which shouldOverrideUrlLoading turns into open, close, position, reconnect, mute and
 * unmute. Socket callbacks and timers post their work to the WebView's thread, where binary
 * messages are sorted into H.264 NAL units and ADTS AAC frames; each kind fills a queue read by
 * its own decoder thread, and video is shown in a TextureView placed under the WebView. stop()
 * tears everything down and reports failure, idle timeout, error or close back to the page
 * according to the status it finds.
 */
package com.obtavel.android.sdk.internal.mediastream;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obtavel.android.sdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MediaStream {
    public enum StreamStatus {CLOSED, CONNECTING, OPEN, CLOSING, RECONNECTING}

    /**
     * Audio frames are dropped until the page sends unmute.
     */
    private static final boolean AUDIO_DEFAULT_UNMUTED = false;
    /**
     * Indexes 0 to 12 of the MPEG-4 sampling frequency table, keyed by the 4-bit index read from
     * an ADTS header in renderAudio; for example, index 4 gives 44100 Hz.
     */
    private static final Map<Integer, Integer> SAMPLE_RATE_MAP = new HashMap<>();

    static {
        SAMPLE_RATE_MAP.put(0, 96000);
        SAMPLE_RATE_MAP.put(1, 88200);
        SAMPLE_RATE_MAP.put(2, 64000);
        SAMPLE_RATE_MAP.put(3, 48000);
        SAMPLE_RATE_MAP.put(4, 44100);
        SAMPLE_RATE_MAP.put(5, 32000);
        SAMPLE_RATE_MAP.put(6, 24000);
        SAMPLE_RATE_MAP.put(7, 22050);
        SAMPLE_RATE_MAP.put(8, 16000);
        SAMPLE_RATE_MAP.put(9, 12000);
        SAMPLE_RATE_MAP.put(10, 11025);
        SAMPLE_RATE_MAP.put(11, 8000);
        SAMPLE_RATE_MAP.put(12, 7350);
    }

    /**
     * Lifecycle: CLOSED, then CONNECTING in start(), OPEN at the first message in render(),
     * CLOSING in close(), and back to CLOSED at the end of stop(); reconnect() uses RECONNECTING
     * in place of CONNECTING.
     */
    public StreamStatus status = StreamStatus.CLOSED;

    private WebView webView;

    private boolean audioIsUnmuted;

    /**
     * Page coordinates from the position command; position() multiplies them by the display
     * density before laying out the view.
     */
    private Rect domPosition;
    private int domOrientation;
    private int videoOrientation;

    /**
     * Milliseconds, handed straight to Timer.schedule; a value of 0 or less starts no timer.
     */
    private int webSocketConnectTimeout;
    private int webSocketIdleTimeout;

    /**
     * Set only when the idle timer fires and cleared each time it restarts; stop() reads it to
     * tell an idle timeout from an error.
     */
    private boolean webSocketIsIdle;

    private WebSocketClient webSocket;
    private String webSocketURL;

    private Timer webSocketIdleTimer;
    private Timer webSocketConnectTimer;

    /**
     * The raw SPS and PPS messages, kept until both have arrived to build the decoder format.
     */
    private byte[] videoSequenceParameterSet;
    private byte[] videoPictureParameterSet;

    private MediaFormat videoFormat;
    private LinkedBlockingQueue<ByteBuffer> videoBufferQueue;
    private VideoDecoder videoDecoder;
    private TextureView videoView;

    private MediaFormat audioFormat;
    private LinkedBlockingQueue<ByteBuffer> audioBufferQueue;
    private AudioDecoder audioDecoder;

    public MediaStream(WebView webView) {
        this.webView = webView;
        // The transparent background lets the video view placed beneath the WebView show through.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setBackgroundColor(Color.TRANSPARENT);

        this.audioIsUnmuted = AUDIO_DEFAULT_UNMUTED;

        try {
            // The script is read line by line, rejoined with newlines and run in the current page
            // as a javascript: URL; on an IOException nothing is injected.
            InputStream inputStream = this.webView.getContext().getResources().openRawResource(R.raw.mnstreamjs);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }

            this.webView.loadUrl("javascript:" + stringBuilder.toString());
        } catch (IOException e) {
        }
    }

    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String urlString) {
        boolean didOverrideUrlLoading = false;

        URI uri = URI.create(urlString);

        if (uri.getScheme().equals("mnstream")) {
            String command = uri.getHost();

            Map<String, String> params = new HashMap<>();
            String query = uri.getRawQuery();

            if (query != null) {
                for (String pairString : query.split("&")) {
                    // A key without '=' maps to null, only the text between the first and second
                    // '=' is kept as the value, and a repeated key keeps its last value.
                    String[] pairArray = pairString.split("=");

                    if (pairArray.length > 0) {
                        String key = Uri.decode(pairArray[0]);
                        String value = null;

                        if (pairArray.length > 1) {
                            value = Uri.decode(pairArray[1]);
                        }

                        params.put(key, value);
                    }
                }
            }

            if (command.equals("open")) {
                // Timeouts arrive as decimal text and are rounded, e.g. "2500.6" becomes 2501 ms.
                this.webSocketConnectTimeout = Math.round(Float.parseFloat(params.get("ct")));
                this.webSocketIdleTimeout = Math.round(Float.parseFloat(params.get("it")));

                String webSocketURL = params.get("url");

                // The URL is only stored and opened when given; open() then acts only from CLOSED.
                if (webSocketURL != null) {
                    this.webSocketURL = webSocketURL;

                    open();
                }
            } else if (command.equals("close")) {
                close();
            } else if (command.equals("position")) {
                int x = Math.round(Float.parseFloat(params.get("x")));
                int y = Math.round(Float.parseFloat(params.get("y")));
                int width = Math.round(Float.parseFloat(params.get("w")));
                int height = Math.round(Float.parseFloat(params.get("h")));

                // Rect takes left, top, right and bottom, so the size is added to the origin.
                this.domPosition = new Rect(x, y, x + width, y + height);

                this.domOrientation = Math.round(Float.parseFloat(params.get("uo")));
                this.videoOrientation = Math.round(Float.parseFloat(params.get("vo")));

                position();
            } else if (command.equals("reconnect")) {
                this.webSocketConnectTimeout = Math.round(Float.parseFloat(params.get("ct")));
                this.webSocketIdleTimeout = Math.round(Float.parseFloat(params.get("it")));

                // Without a url parameter the URL from an earlier open or reconnect is reused;
                // with no stored URL at all nothing happens.
                String webSocketURL = params.get("url");

                if (webSocketURL != null) {
                    this.webSocketURL = webSocketURL;
                }

                if (this.webSocketURL != null) {
                    reconnect();
                }
            } else if (command.equals("mute")) {
                this.audioIsUnmuted = false;
            } else if (command.equals("unmute")) {
                this.audioIsUnmuted = true;
            }

            didOverrideUrlLoading = true;
        }

        return didOverrideUrlLoading;
    }

    /**
     * Only a CLOSED stream is started, so repeated open commands do not create a second socket.
     */
    public void open() {
        if (status == StreamStatus.CLOSED) {
            start();
        }
    }

    /**
     * Accepts CLOSED or RECONNECTING. The client's callbacks run on the library's threads, so each
     * one posts to the WebView's thread, where all stream state is changed. Text messages are
     * ignored; only binary frames carry media.
     */
    public void start() {
        if (status == StreamStatus.CLOSED || status == StreamStatus.RECONNECTING) {
            webSocket = new WebSocketClient(URI.create(webSocketURL)) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onWebSocketOpen();
                        }
                    });
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onMessage(ByteBuffer byteBuffer) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onWebSocketMessage(byteBuffer.array());
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    final WebSocketClient endedWebSocket = this;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // a socket that stop() let go of no longer ends the stream
                            if (endedWebSocket == webSocket) {
                                onWebSocketError();
                            }
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    final WebSocketClient endedWebSocket = this;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // a socket that stop() let go of no longer ends the stream
                            if (endedWebSocket == webSocket) {
                                onWebSocketClose();
                            }
                        }
                    });
                }
            };

            // RECONNECTING is left as is, so the page gets no second _onopen when a reconnected
            // stream delivers its first message.
            if (status == StreamStatus.CLOSED) {
                status = StreamStatus.CONNECTING;
            }

            // connect() returns without waiting for the handshake, so the connect timer is started
            // straight after it.
            webSocket.connect();

            webSocketStartConnectTimer();
        }
    }

    /**
     * CLOSING makes stop() report _onclose to the page.
     */
    public void close() {
        if (status != StreamStatus.CLOSED) {
            status = StreamStatus.CLOSING;

            stop();
        }
    }

    /**
     * Works only from OPEN or CLOSED. RECONNECTING is set before stop() so that stop() reports
     * nothing to the page, and set again afterwards because stop() leaves CLOSED, which start()
     * would otherwise turn into CONNECTING.
     */
    public void reconnect() {
        if (status == StreamStatus.OPEN || status == StreamStatus.CLOSED) {
            status = StreamStatus.RECONNECTING;

            stop();
            status = StreamStatus.RECONNECTING;
            start();
        }
    }

    /**
     * The first message after connecting marks the stream OPEN; only a fresh connection, not a
     * reconnect, calls _onopen. A message that matches neither pattern below is ignored.
     */
    public void render(byte[] webSocketMessage) {
        if (status == StreamStatus.CONNECTING || status == StreamStatus.RECONNECTING) {
            if (status == StreamStatus.CONNECTING) {
                webView.loadUrl("javascript:mnstream._onopen();");
            }

            status = StreamStatus.OPEN;
        }

        // An Annex B start code marks a video NAL unit, a 0xFF sync byte an ADTS audio frame.
        if (webSocketMessage.length >= 4 && webSocketMessage[0] == 0x00 && webSocketMessage[1] == 0x00 && webSocketMessage[2] == 0x00 && webSocketMessage[3] == 0x01) {
            renderVideo(webSocketMessage);
        } else if (webSocketMessage.length >= 1 && webSocketMessage[0] == (byte) 0xff) {
            renderAudio(webSocketMessage);
        }
    }

    /**
     * Runs only when not already CLOSED. webSocket is cleared before close() is called, so the
     * close callback that call causes fails the identity check in onClose and does not enter
     * stop() again.
     */
    public void stop() {
        if (status != StreamStatus.CLOSED) {
            if (webSocketConnectTimer != null) {
                webSocketConnectTimer.cancel();
                webSocketConnectTimer.purge();
                webSocketConnectTimer = null;
            }

            if (webSocketIdleTimer != null) {
                webSocketIdleTimer.cancel();
                webSocketIdleTimer.purge();
                webSocketIdleTimer = null;
            }

            if (webSocket != null) {
                WebSocketClient oldWebSocket = webSocket;
                webSocket = null;

                oldWebSocket.close();
            }

            // Clearing the parameter sets and the formats makes the next session build its codec
            // configuration from freshly received headers.
            videoSequenceParameterSet = null;
            videoPictureParameterSet = null;
            videoFormat = null;

            if (videoBufferQueue != null) {
                videoBufferQueue.clear();
                videoBufferQueue = null;
            }

            if (videoDecoder != null) {
                videoDecoder.kill();
                videoDecoder = null;
            }

            if (videoView != null) {
                if (videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }

                videoView = null;
            }

            audioFormat = null;

            if (audioBufferQueue != null) {
                audioBufferQueue.clear();
                audioBufferQueue = null;
            }

            if (audioDecoder != null) {
                audioDecoder.kill();
                audioDecoder = null;
            }

            // The page notice depends on the status on entry: CONNECTING gives _onfailed, OPEN
            // gives _onidletimeout or _onerror, CLOSING gives _onclose, and RECONNECTING gives
            // none.
            if (status == StreamStatus.CONNECTING) {
                webView.loadUrl("javascript:mnstream._onfailed();");
            }

            if (status == StreamStatus.OPEN) {
                if (webSocketIsIdle) {
                    webView.loadUrl("javascript:mnstream._onidletimeout()");
                } else {
                    webView.loadUrl("javascript:mnstream._onerror()");
                }
            }

            if (status == StreamStatus.CLOSING) {
                webView.loadUrl("javascript:mnstream._onclose();");
            }

            status = StreamStatus.CLOSED;
        }
    }

    /* Given a position, compute the mapping of the video to the position and apply mapped values to video texture. */
    //TODO: How does this account for DOM positions that have height/width = 0 ?
    //TODO: Handle domOrientation values > 90 | < -90
    public void position() {
        // Acts only once both the view and its decoder exist and the decoder has a format, so a
        // position command that arrives earlier takes effect only on a later call.
        if (videoView != null && videoDecoder != null) {
            MediaFormat fmt = videoDecoder.getFormat();
            if (fmt != null) {
                //Calc 1: Video ratio
                int vidWidth = fmt.getInteger(MediaFormat.KEY_WIDTH);
                int vidHeight = fmt.getInteger(MediaFormat.KEY_HEIGHT);

                // Video width over height, e.g. 1000x500 gives 2.0; a zero height leaves the
                // layout unchanged.
                double vidRatio = vidHeight != 0 ? (1.0d * vidWidth / vidHeight) : 0.0;
                if(vidRatio == 0) return;

                //Calc 2: Allocated position rect. Grab base top/left for calc centering.
                int domRectWidth = domPosition.width();
                int domRectHeight = domPosition.height();
                int alignedDomRectWidth = domRectWidth;
                int alignedDomRectHeight = domRectHeight;
                int alignedDomRectLeft = domPosition.left;
                int alignedDomRectTop = domPosition.top;

                //Calc 3 : View Dimensions
                if (domOrientation == 0 || domOrientation == 180) {
                    // Example: a 300x400 rect with video ratio 2.0 gives dimRatio 1.333 and
                    // fitRatio 0.5, so the view is 400x200. Left moves by (300-400)/2 = -50 and
                    // top by (400-200)/2 = 100, and a quarter turn about its centre then fills the
                    // rect's width.
                    double dimRatio = (domRectWidth != 0) ? (1.0d * domRectHeight / domRectWidth) : 0.0;
                    double fitRatio = (vidRatio / dimRatio) - 1.0;
                    //The view is turned a quarter, so its width spans the rect's height and its height the rect's width.
                    if (fitRatio > 0) {
                        alignedDomRectWidth = domRectHeight;
                        alignedDomRectHeight = (int) Math.ceil(domRectHeight / vidRatio);
                    }
                    else {
                        alignedDomRectWidth = (int) Math.ceil(domRectWidth * vidRatio);
                        alignedDomRectHeight = domRectWidth;
                    }
                } else if (domOrientation == -90 || domOrientation == 90) {
                    // Example: a 400x300 rect with video ratio 2.0 gives dimRatio 1.333 and
                    // fitRatio 0.5, so the view is 400x200 and top moves down by (300-200)/2 = 50.
                    double dimRatio = (domRectHeight != 0) ? (1.0d * domRectWidth / domRectHeight) : 0.0;
                    double fitRatio = (vidRatio / dimRatio) - 1.0;
                    //Video wider than the rect: view is full width, and reduce height per ratio.
                    if (fitRatio > 0) {
                        alignedDomRectWidth = domRectWidth;
                        alignedDomRectHeight = (int) Math.ceil(domRectWidth / vidRatio);
                    } else {
                        alignedDomRectWidth = (int) Math.ceil(domRectHeight * vidRatio);
                        alignedDomRectHeight = domRectHeight;
                    }
                }

                alignedDomRectLeft += (domRectWidth - alignedDomRectWidth) / 2;
                alignedDomRectTop += (domRectHeight - alignedDomRectHeight) / 2;

                //Calc 4 : View rotation.
                if (videoOrientation == 1 || videoOrientation == 3) {
                    // The rotation depends on both codes; a combination not listed here leaves
                    // whatever rotation the view already had.
                    if (domOrientation == 0 || domOrientation == 180) {
                        videoView.setRotation(90);
                    } else if (domOrientation == -90 || domOrientation == 90) {
                        videoView.setRotation(0);
                    }
                } else if (videoOrientation == 2 || videoOrientation == 4) {
                    if (domOrientation == 0 || domOrientation == 180) {
                        videoView.setRotation(90);
                    } else if (domOrientation == -90) {
                        videoView.setRotation(180);
                    } else if (domOrientation == 90) {
                        videoView.setRotation(0);
                    }
                }

                //Calc 5 : Adjust view w/width, h/height for PxR correction.
                Display display = ((WindowManager) webView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Page units are multiplied by the real display density and rounded up; e.g. a
                // 200-unit height at density 2.75 becomes 550 pixels.
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                float ratio = metrics.density;

                // The pivot is the view's centre in pixels, so setRotation turns the view in place
                // and it stays centred on the rect.
                videoView.setPivotX((float) (alignedDomRectWidth * ratio / 2.0));
                videoView.setPivotY((float) (alignedDomRectHeight * ratio / 2.0));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                params.width = (int) Math.ceil(alignedDomRectWidth * ratio);
                params.height = (int) Math.ceil(alignedDomRectHeight * ratio);
                params.leftMargin = (int) Math.ceil(alignedDomRectLeft * ratio);
                params.topMargin = (int) Math.ceil(alignedDomRectTop * ratio);

                videoView.setLayoutParams(params);
            }
        }
    }

    public void renderVideo(byte[] webSocketMessage) {
        // Bytes 0 to 3 are the start code, so byte 4 is the NAL header and a message shorter than
        // 5 bytes is ignored.
        if (webSocketMessage.length >= 5) {
            // NAL unit type 7 is the SPS, 8 the PPS.
            if ((webSocketMessage[4] & 0x1f) == 0x07) {
                // A new SPS drops any stored PPS, so the format is only built from a PPS that
                // follows its SPS.
                videoSequenceParameterSet = webSocketMessage;
                videoPictureParameterSet = null;
            }

            if ((webSocketMessage[4] & 0x1f) == 0x08) {
                videoPictureParameterSet = webSocketMessage;
            }

            if (videoFormat == null && videoSequenceParameterSet != null && videoPictureParameterSet != null) {
                // Built only once per session and sized 0x0; the SPS and PPS are passed as csd-0
                // and csd-1.
                videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 0, 0);
                videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(videoSequenceParameterSet));
                videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(videoPictureParameterSet));
            }

            if (videoBufferQueue == null) {
                // The queue exists from the first video message, so frames that arrive before the
                // decoder, including the SPS and PPS, are kept for it.
                videoBufferQueue = new LinkedBlockingQueue<>();
            }

            // The decoder is only created after the view's surface becomes available, which needs
            // the view attached below.
            if (videoView == null && videoFormat != null && videoBufferQueue != null) {
                videoView = new TextureView(webView.getContext());

                videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoDecoder = new VideoDecoder(videoFormat, new Surface(surface), videoBufferQueue);
                            }
                        });
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        final TextureView destroyedView = videoView;
                        videoView.setSurfaceTextureListener(null);

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // a view that stop() already took away no longer ends the stream
                                if (destroyedView == videoView) {
                                    stop();
                                }
                            }
                        });

                        // Returning true lets the TextureView release the SurfaceTexture itself;
                        // the listener was removed above so no further callbacks arrive.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            }

            // Index 0 in the WebView's parent draws the video under its siblings, the transparent
            // WebView included.
            if (videoView != null && videoView.getParent() == null && webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).addView(videoView, 0);
            }

            if (videoBufferQueue != null) {
                try {
                    // The queue has no capacity bound, so put does not wait for the decoder.
                    videoBufferQueue.put(ByteBuffer.wrap(webSocketMessage));
                } catch (InterruptedException e) {
                    stop();
                }
            }

            // A decoder failure is only noticed on the next video message, which then ends the
            // stream.
            if (videoDecoder != null && videoDecoder.getStatus() == VideoDecoder.Status.KILLED) {
                stop();
            }
        }
    }

    public void renderAudio(byte[] webSocketMessage) {
        // While muted the audio queue and decoder are dropped and frames are discarded.
        // audioFormat is kept, so unmuting builds a new decoder from it.
        if (audioIsUnmuted == false) {
            if (audioBufferQueue != null) {
                audioBufferQueue.clear();
                audioBufferQueue = null;
            }

            if (audioDecoder != null) {
                audioDecoder.kill();
                audioDecoder = null;
            }
        } else {
            if (webSocketMessage.length >= 5) {
                if (audioFormat == null) {
                    // The format is built once from the first frame's ADTS header. Example: byte 2
                    // = 0x50 and byte 3 = 0x80 give profile 2, index 4 (44100 Hz) and 2 channels,
                    // so csd-0 becomes 0x12 0x10 (5 bits object type, 4 bits frequency index, 4
                    // bits channels).
                    int profile = ((webSocketMessage[2] & 0xc0) >> 6) + 1;

                    int sampleRateIndex = (webSocketMessage[2] & 0x3c) >> 2;
                    int channel = ((webSocketMessage[2] & 0x01) << 2) | ((webSocketMessage[3] & 0xc0) >> 6);

                    byte[] csd0ByteArray = new byte[2];
                    csd0ByteArray[0] = (byte) (((profile & 0x1f) << 3) | ((sampleRateIndex & 0x0e) >> 1));
                    csd0ByteArray[1] = (byte) (((sampleRateIndex & 0x01) << 7) | ((channel & 0x0f) << 3));

                    audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE_MAP.get(sampleRateIndex), channel);

                    audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0ByteArray));
                    // Marks the input as ADTS, so frames are queued with their headers still in
                    // place.
                    audioFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                }

                if (audioBufferQueue == null) {
                    audioBufferQueue = new LinkedBlockingQueue<>();
                }

                if (audioDecoder == null) {
                    audioDecoder = new AudioDecoder(audioFormat, audioBufferQueue);
                }

                if (audioBufferQueue != null) {
                    int start = 0;
                    short frameLength = 0;

                    // Split the message into ADTS frames using the frame length in each header.
                    for (int i = 0; i + 5 < webSocketMessage.length; i += frameLength) {
                        // The 13-bit frame length, headers included, spans bytes 3 to 5 of each
                        // header; start advances in step with i. Example: frames of 300 and 250
                        // bytes are copied as 0..300 and 300..550, and the loop stops at 550. A
                        // zero length stops the loop, because i would never advance.
                        frameLength = (short) ((webSocketMessage[i + 3] & 0x03) << 11
                                | (webSocketMessage[i + 4] & 0xff) << 3
                                | (webSocketMessage[i + 5] & 0xe0) >> 5);

                        if (frameLength == 0) {
                            break;
                        }

                        try {
                            audioBufferQueue.put(ByteBuffer.wrap(Arrays.copyOfRange(webSocketMessage, start, start += frameLength)));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Any earlier connect timer is cancelled first. The timeout calls stop() on the WebView's
     * thread, which reports _onfailed while the status is still CONNECTING.
     */
    public void webSocketStartConnectTimer() {
        if (webSocketConnectTimer != null) {
            webSocketConnectTimer.cancel();
            webSocketConnectTimer.purge();
            webSocketConnectTimer = null;
        }

        if (webSocketConnectTimeout > 0) {
            webSocketConnectTimer = new Timer();

            webSocketConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onWebSocketConnectTimeout();
                        }
                    });
                }
            }, webSocketConnectTimeout);
        }
    }

    /**
     * Restarted on open and on every binary message, so it fires only after webSocketIdleTimeout
     * ms with no traffic; e.g. 5000 ends the stream 5 s after the last message.
     */
    public void webSocketStartIdleTimer() {
        webSocketIsIdle = false;

        if (webSocketIdleTimer != null) {
            webSocketIdleTimer.cancel();
            webSocketIdleTimer.purge();
            webSocketIdleTimer = null;
        }

        if (webSocketIdleTimeout > 0) {
            webSocketIdleTimer = new Timer();

            webSocketIdleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            onWebSocketIdleTimeout();
                        }
                    });
                }
            }, webSocketIdleTimeout);
        }
    }

    public void onWebSocketConnectTimeout() {
        stop();
    }

    public void onWebSocketIdleTimeout() {
        // The flag must be set before stop() so that an OPEN stream reports _onidletimeout instead
        // of _onerror.
        webSocketIsIdle = true;

        stop();
    }

    public void onWebSocketOpen() {
        // Only the handshake is covered by the connect timer; the status stays CONNECTING until
        // the first message arrives.
        if (webSocketConnectTimer != null) {
            webSocketConnectTimer.cancel();
            webSocketConnectTimer.purge();
            webSocketConnectTimer = null;
        }

        webSocketStartIdleTimer();
    }

    public void onWebSocketMessage(byte[] webSocketMessage) {
        // The idle timer restarts before rendering, so time spent handling the message counts
        // toward the next idle period.
        webSocketStartIdleTimer();

        render(webSocketMessage);
    }

    public void onWebSocketError() {
        // stop() reports _onfailed while CONNECTING and _onerror once OPEN.
        stop();
    }

    public void onWebSocketClose() {
        stop();
    }
}
