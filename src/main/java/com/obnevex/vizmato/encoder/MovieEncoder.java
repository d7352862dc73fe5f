/*
 * Runs a MultimediaEncoder whose lifecycle is tied to a private looper thread. prepare starts the
 * thread, blocks on lock until run has built the EncoderHandler and set ready, and only then
 * creates the writer. startEncoding configures video. writeFrame feeds audio with timestamps
 * rebased to the first frame, and computeTimestamp maps video times through a TimeScaler.
 * Recording ends after two finish events are counted: pauseRecording signals audio end, and
 * requestStop posts a message whose handler drains video. Only then is the writer released, a
 * "saving complete" notification posted and the looper quit, after which run clears started, ready
 * and handler so prepare can start a new thread.
 */
package com.obnevex.vizmato.encoder;

import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.codec.MultimediaEncoder;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;

import java.io.File;
import java.util.HashMap;

/**
 * Drives a MultimediaEncoder from its own looper thread.
 */
public class MovieEncoder implements Runnable {
	private static final String TAG = MovieEncoder.class.getSimpleName();

	private final Object lock = new Object();

	private EncoderHandler handler;

	private MultimediaEncoder writer;
	private String outputPath;
	private boolean ready = false;
	private boolean started = false;
	private boolean recording = false;
	private TimeScaler effects;

	/**
	 * Static, so the count is shared by every instance; prepare resets it to 0 and the constructor
	 * sets targetCount to 2.
	 */
	private static int finishedCount = 0;
	private static int targetCount;
	/**
	 * Each of these three uses -1 to mean "not yet recorded".
	 */
	private long startTime = -1;
	private long audioStartTime = -1;
	private long pauseTime = -1;
	ErrorListener errorListener;


	public MovieEncoder(ErrorListener resumePause){
		targetCount = 2;
		this.errorListener = resumePause;
		effects = new TimeScaler(1);
	}

	private long adjustTimestamp(long t){
		return effects.filter(t);
	}

	/**
	 * Completion needs both events: pauseRecording raises the count to 1, onStopRequested to 2,
	 * and only on equality is the writer released and the looper told to quit.
	 */
	private void checkFinished(){
		if( finishedCount == targetCount ){
			recording = false;
			finishWriting();
			handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_STOP_ENCODE));
		}
	}

	private void finishWriting(){
		writer.release();
		onSaveComplete();
	}

	private void onSaveComplete(){
		NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
	}

	/**
	 * Runs on the encoder thread when the handler receives the message posted by requestStop;
	 * drains video as paused before counting its finish.
	 */
	final void onStopRequested(){
		setPaused(true);
		finishedCount++;
		checkFinished();
	}

	/**
	 * The first call after a reset latches startTime, so t=5000 gives filter(0) and a later t=8000
	 * gives filter(3000); once pauseRecording has stored a System.nanoTime reading below t, 0 is
	 * returned instead.
	 */
	public long computeTimestamp(long t){
		long pts;
		if( pauseTime != -1 && pauseTime < t  )
			pts = 0;
		else{
			if( startTime == -1 ) startTime = t;
			pts = adjustTimestamp(t - startTime);
		}
		return pts;
	}

	public HashMap<String, Object> updateAudioEffect(int index){
		Log.i(TAG, "handleUpdateAudioEffect " + index );
		switch (index){
			// The cases are char literals, so index 49 selects mode 2, 50 selects mode 0, and any
			// other value mode 1; the method always returns null.
			case '1':
				effects.setMode(2);
				break;
			case '2':
				effects.setMode(0);
				break;
			default:
				effects.setMode(1);
		}
		return null;
	}

	/**
	 * Does nothing before the encoder thread is ready; non-positive dimensions are reported and
	 * abort. Scaler and clocks reset on every call, but the writer is configured only when not
	 * already recording, and a configure failure leaves recording false.
	 */
	public void startEncoding(final int width, final int height, final int videoBitRate){
		if( ready ) {
			if (width <= 0 || height <= 0) {
				if (errorListener != null) errorListener.onErrorMessage("Cannot record! Incorrect dimensions.");
				return;
			}
			effects.reset();
			startTime = -1;
			pauseTime = -1;
			if (!recording) {
				try {
					startTime = -1;
					pauseTime = -1;
					writer.configureVideo(width, height, videoBitRate);
					recording = true;
				} catch (Exception e) {
					recording = false;
					Log.e(TAG, "configureVideo failed", e);
					if (errorListener != null) errorListener.onErrorMessage("Cannot record! " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Only the first call while not started does any work; it blocks until run signals ready, and
	 * an interrupt re-sets the flag and keeps waiting.
	 */
	public void prepare(final File output){
		outputPath = output.getAbsolutePath();
		if (!started) {
			new Thread(this, "MovieEncoder").start();
			started = true;
			synchronized (lock) {
				while( !ready ){
					try {
						lock.wait();
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
			}
			audioStartTime = -1;
			finishedCount = 0;
			// The writer exists only after the thread is ready, so calls that use it must come
			// after prepare returns.
			writer = new MultimediaEncoder(output, new WriterListener(this));
		}
	}

	public void setPaused(boolean paused){
		if( ready ) writer.drainVideo(paused);
	}

	/**
	 * Audio times are rebased to the first frame and scaled by 1000, e.g. first pts 200 becomes 0
	 * and a later 233 becomes 33000.
	 */
	public void writeFrame(byte[] data, long pts){
		if( ready ) {
			if( audioStartTime == -1 ) audioStartTime = pts;
			pts = (pts - audioStartTime) * 1000;
			if(writer != null) writer.writeAudio(data, pts);
		}
	}

	public boolean isStarted(){
		return started;
	}

	/**
	 * Stores the pause moment so computeTimestamp returns 0 for later times, then signals audio
	 * end-of-stream and counts one of the two finishes.
	 */
	public void pauseRecording(){
		pauseTime = System.nanoTime();
		if(writer!=null){
			writer.signalAudioEos();
			finishedCount++;
			checkFinished();
		}
	}

	public void applyAudioEffect(int index){
		Log.i(TAG, "handleUpdateAudioEffect " + index );
		switch (index){
			case '1':
				effects.setMode(2);
				break;
			case '2':
				effects.setMode(0);
				break;
			default:
				effects.setMode(1);
		}
	}

	public long getEffectDuration(){
		return effects.getLastOutput();
	}

	/**
	 * Posts to the encoder thread; handler is set only between run starting and its loop ending.
	 */
	public void requestStop(){
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_START_REQUESTED));
	}

	public Surface getInputSurface(){
		return writer.getInputSurface();
	}

	@Override
	public void run(){
		// Establish a Looper for this thread, and define a Handler for it.
		Looper.prepare();
		// The handler is created and ready set under the same lock prepare waits on, so prepare
		// cannot miss the notify.
		synchronized (lock) {
			handler = new EncoderHandler(this);
			ready = true;
			lock.notify();
			  // wake the thread waiting in prepare()
		}
		// Blocks until a stop message quits the looper; the resets after it let a later prepare
		// start a fresh thread.
		Looper.loop();
		started = false;
		ready = false;
		handler = null;
	}

}
