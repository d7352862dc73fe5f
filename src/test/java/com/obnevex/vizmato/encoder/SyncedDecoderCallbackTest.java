/*
 * Feeds three buffers with presentation times 10000, 43333 and 76666 µs through a
 * SyncedDecoderCallback in each mode, calling syncBuffer and then onBufferAvailable for each
 * buffer, and records the media time passed to the listener. The expected values show mode 0
 * doubling the 33333 µs frame gaps, mode 1 keeping them, and mode 2 halving them.
 */
package com.obnevex.vizmato.encoder;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncedDecoderCallbackTest {

    private static List<Long> mediaTimes(int mode) {
        final List<Long> times = new ArrayList<>();
        SyncedDecoderCallback callback = new SyncedDecoderCallback(new CodecListener() {
            @Override public void onFrameDecoded(int idx, int w, int h) { }
            @Override public void onBufferAvailable(MediaCodec.BufferInfo info, long mediaTime) { times.add(mediaTime); }
            @Override public void onStarted() { }
            @Override public void onStopped() { }
            @Override public void onMessage(String what) { }
        });
        callback.setMode(mode);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // BufferInfo is reused, and set replaces its fields for each buffer.
        for (long pts : new long[] {10000, 43333, 76666}) {
            info.set(0, 0, pts, 0);
            callback.syncBuffer(info);
            callback.onBufferAvailable(info);
        }
        return times;
    }

    @Test
    public void slowModeDoublesAndFastModeHalvesFrameGaps() {
        // Mode 0: 2 × 10000 = 20000, then each gap grows to 66666, giving 86666 and 153332.
        assertEquals(List.of(20000L, 86666L, 153332L), mediaTimes(0));
        assertEquals(List.of(10000L, 43333L, 76666L), mediaTimes(1));
        // Mode 2: 5000, then half of each 33333 gap, rounded down to 16666, is added, giving 21666
        // and 38332 rather than 76666 / 2 = 38333.
        assertEquals(List.of(5000L, 21666L, 38332L), mediaTimes(2));
    }
}
