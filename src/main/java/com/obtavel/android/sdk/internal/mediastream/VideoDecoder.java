/*
 * Runs a MediaCodec video decoder on its own thread, feeding it encoded frames taken from a shared
 * blocking queue and drawing each decoded frame straight onto the given Surface. The constructor
 * configures and starts the codec and then the thread. If the constructor fails, the status is
 * left KILLED and the thread is never started. If the loop fails, the status becomes KILLED, which
 * ends the loop, and the codec is then stopped, flushed and released.
 */
package com.obtavel.android.sdk.internal.mediastream;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class VideoDecoder extends Thread {

	public enum Status {
		STOPPED, RUNNING, KILLED
	}

	private Status status = Status.STOPPED;
	private LinkedBlockingQueue<ByteBuffer> bufferQueue;

	public MediaCodec decoder;

	public VideoDecoder(MediaFormat format, Surface surface, LinkedBlockingQueue<ByteBuffer> bufferQueue) {
		this.bufferQueue = bufferQueue;
		try {
			status = Status.RUNNING;
			decoder = MediaCodec.createDecoderByType(format
					.getString(MediaFormat.KEY_MIME));
			decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			decoder.configure(format, surface, null, 0);
			decoder.start();
			start();
		} catch (Exception e) {
			status = Status.KILLED;
		}
	}

	@Override
	public void run() {
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		while (status == Status.RUNNING) {
			try {
				int inIndex = decoder.dequeueInputBuffer(100);
				if (inIndex >= 0) {
					// take blocks until a frame arrives. kill interrupts the thread, so a blocked
					// take throws, and the catch ends the loop.
					ByteBuffer buffer = bufferQueue.take();
					decoder.getInputBuffers()[inIndex].clear();
					decoder.getInputBuffers()[inIndex].put(buffer);
					// The size is the length of the whole backing array, so each queued buffer
					// must be array-backed and hold exactly one frame. The timestamp and flags are
					// passed as 0.
					decoder.queueInputBuffer(inIndex, 0, buffer.array().length, 0, 0);
				}
				int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 100);
				if(outIndex >= 0){
					// Passing true renders the frame to the Surface given at configure time.
					decoder.releaseOutputBuffer(outIndex, true);
				}

			} catch (Exception e) {
				status = Status.KILLED;
			}
		}

		try {
			decoder.stop();
		} catch (Exception e) {
		}
		try {
			decoder.flush();
		} catch (Exception e) {
		}
		try {
			decoder.release();
		} catch (Exception e) {
		}
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * The loop checks the status only between steps, so the interrupt is what releases a thread
	 * blocked in take.
	 */
	public void kill() {
		status = Status.KILLED;
		interrupt();
	}

	public MediaFormat getFormat() {
		try {
			return decoder.getOutputFormat();
		}catch(Exception e){
			return null;
		}
	}

}
