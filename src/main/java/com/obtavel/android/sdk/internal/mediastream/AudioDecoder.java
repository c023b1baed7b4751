/*
 * Runs a background thread that takes encoded audio frames from a shared blocking queue, decodes
 * them with a MediaCodec and plays the PCM through a streaming AudioTrack. The constructor
 * configures and starts the codec, the track and the thread itself, so a caller only constructs it
 * and later calls kill(). If setup throws before the thread starts, status is KILLED and run()
 * never executes. Any exception inside the loop ends it, and then the codec and track are
 * released.
 */
package com.obtavel.android.sdk.internal.mediastream;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class AudioDecoder extends Thread {
    public enum Status {
        STOPPED,
        RUNNING,
        KILLED
    }

    public MediaCodec decoder;
    private AudioTrack audioTrack;

    private LinkedBlockingQueue<ByteBuffer> bufferQueue;

    /**
     * Set to RUNNING before start() launches the thread, so the first loop check in run() passes.
     */
    private Status status = Status.STOPPED;

    public AudioDecoder(MediaFormat format, LinkedBlockingQueue<ByteBuffer> bufferQueue) {
        this.bufferQueue = bufferQueue;

        try {
            int audioBufferSize = AudioTrack.getMinBufferSize(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            this.status = Status.RUNNING;
            this.decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);

            this.decoder.configure(format, null, null, 0);
            this.decoder.start();
            this.audioTrack.play();
            this.start();
        } catch (Exception e) {
            this.status = Status.KILLED;
        }
    }

    public void run() {
        long timeout = 100;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (this.status == Status.RUNNING) {
            try {
                // Waits at most 100 microseconds for a free input slot, then for output, so one
                // pass can both feed and drain the codec.
                int bufferIndexDecoderIn = decoder.dequeueInputBuffer(timeout);

                if (bufferIndexDecoderIn >= 0) {
                    // Blocks until the producer queues a frame while holding the claimed slot; the
                    // interrupt from kill() throws here and ends the loop.
                    ByteBuffer inBuffer = bufferQueue.take();

                    decoder.getInputBuffers()[bufferIndexDecoderIn].clear();
                    decoder.getInputBuffers()[bufferIndexDecoderIn].put(inBuffer);
                    decoder.queueInputBuffer(bufferIndexDecoderIn, 0, inBuffer.array().length, 0, 0);
                }

                int bufferIndexDecoderOut = decoder.dequeueOutputBuffer(bufferInfo, timeout);

                if (bufferIndexDecoderOut >= 0) {
                    byte[] bufferOut = new byte[bufferInfo.size];

                    decoder.getOutputBuffers()[bufferIndexDecoderOut].get(bufferOut);
                    decoder.releaseOutputBuffer(bufferIndexDecoderOut, false);

                    // In MODE_STREAM this write blocks until the track accepts the PCM, which
                    // paces decoding to playback.
                    audioTrack.write(bufferOut, 0, bufferOut.length);
                }
            } catch (Exception e) {
                this.status = Status.KILLED;
            }
        }

        // Each cleanup step has its own try, so one that throws does not skip the releases after
        // it.
        try {
            decoder.stop();
        } catch (Exception e) {}

        try {
            decoder.flush();
        } catch (Exception e) {}

        try {
            decoder.release();
        } catch (Exception e) {}

        try {
            audioTrack.release();
        } catch (Exception e) {}
    }

    public Status getStatus() {
        return this.status;
    }

    public void kill() {
        this.status = Status.KILLED;
        this.interrupt();
    }
}
