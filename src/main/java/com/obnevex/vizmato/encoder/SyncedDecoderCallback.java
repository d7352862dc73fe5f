/*
 * DecoderCallback that paces decoded output by sleeping for the gap between consecutive
 * presentation timestamps and forwards decoder events to an optional CodecListener. syncBuffer
 * maps each buffer's presentationTimeUs through a TimeScaler into mediaTime before pacing, and
 * onBufferAvailable hands the listener the mediaTime from the most recent syncBuffer call.
 */
package com.obnevex.vizmato.encoder;

import android.media.MediaCodec;
import android.util.Log;

import com.obnevex.vizmato.decoder.DecoderCallback;

public class SyncedDecoderCallback implements DecoderCallback {
    private static final String TAG = SyncedDecoderCallback.class.getSimpleName();
    private TimeScaler clock;
    private long mediaTime;
    private long lastSyncTime;

    private CodecListener sink;

    public SyncedDecoderCallback(CodecListener sink) {
        this.sink = sink;
        clock = new TimeScaler(1);
    }

    /**
     * Sleeps for the gap in whole milliseconds; for example frames at 100,000 and 133,333 µs sleep
     * 33 ms, dropping the 333 µs remainder. A gap of zero or less returns false.
     */
    private boolean syncFrame(long currentPT, boolean firstTime) {
        boolean synced = true;
        if (firstTime) {
            lastSyncTime = currentPT;
        } else {
            long syncTimeMs = (currentPT - lastSyncTime) / 1000L;
            lastSyncTime = currentPT;
            if (syncTimeMs > 0) {
                try {
                    Thread.sleep(syncTimeMs);
                } catch (InterruptedException e) {
                    // An interrupted sleep is ignored.
                }
            } else {
                Log.e(TAG, "syncFrameWithSysClk: invalid syncTime: " + syncTimeMs);
                synced = false;
            }
        }
        return synced;
    }

    /**
     * The TimeScaler keeps its last input and output, so scaled times continue from where they
     * were after a mode change.
     */
    public void setMode(int mode) {
        clock.setMode(mode);
    }

    @Override
    public void onFrameDecoded(int idx, int width, int height) {
        // Each forwarded event is dropped when no sink was given.
        if(sink != null)
            sink.onFrameDecoded(idx, width, height);
    }

    @Override
    public void onMessage(String msg) {
        if(sink != null)
            sink.onMessage(msg);
    }

    @Override
    public boolean syncBuffer(MediaCodec.BufferInfo info) {
        // Pacing uses the raw timestamp, so the mode changes the reported mediaTime but not how
        // long each frame waits; when syncFrame reports a zero or backward gap the listener
        // receives 0, and the method returns true on every path.
        mediaTime = clock.filter(info.presentationTimeUs);
        if (!syncFrame(info.presentationTimeUs, false)) {
            mediaTime = 0;
        }
        return true;
    }

    @Override
    public void onBufferAvailable(MediaCodec.BufferInfo info) {
        if(sink != null)
            sink.onBufferAvailable(info, mediaTime);
    }

    @Override
    public void onStarted() {
        if(sink != null)
            sink.onStarted();
    }

    @Override
    public void onStopped() {
        if(sink != null)
            sink.onStopped();
    }
}
