/*
 * Routes two message codes on the encoder's looper thread: code 1 calls the owning MovieEncoder's
 * onStopRequested, and code 0 quits the looper of the thread handling the message. That ends the
 * encoder thread's loop.
 */
package com.obnevex.vizmato.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class EncoderHandler extends Handler {
	private final String TAG = EncoderHandler.class.getSimpleName();

	/**
	 * Holds the encoder only weakly, so a queued message does not keep it reachable.
	 */
	private WeakReference<MovieEncoder> ownerRef;

	static public final int MSG_STOP_ENCODE = 0;
	static public final int MSG_START_REQUESTED = 1;

	public EncoderHandler( MovieEncoder owner ){
		ownerRef = new WeakReference<MovieEncoder>(owner);
	}

	@Override
	public void handleMessage(Message inputMessage) {
		int what = inputMessage.what;
		MovieEncoder owner = ownerRef.get();
		if (what == MSG_STOP_ENCODE ) {
			Looper.myLooper().quit();
		}else if( what == MSG_START_REQUESTED ){
			owner.onStopRequested();
		}
	}
}
