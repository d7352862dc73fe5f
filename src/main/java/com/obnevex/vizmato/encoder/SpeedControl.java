/*
 * Paces frames to real time: throttle takes a presentation timestamp in microseconds and sleeps
 * until the system clock has advanced as far as the video time has since the previous frame, then
 * returns the timestamp unchanged. filterTimestamp and setMode pass through to a TimeScaler that
 * rescales timestamps for slow or fast modes.
 */
package com.obnevex.vizmato.encoder;

import android.util.Log;

public class SpeedControl {

    private boolean needsOffset;
    private long startTime;
    private long baseSystemTime;

    private TimeScaler timeFilter;
    private boolean startPending = false;

    public SpeedControl() {
        // Mode 1 leaves timestamp gaps unchanged.
        timeFilter = new TimeScaler(1);
    }

    public long filterTimestamp(long time){
        return timeFilter.filter(time);
    }
    public void setMode(int mode) {
        timeFilter.setMode(mode);
    }

    public long throttle(long ts) {
        if (startPending) {
            startPending = false;
            startTime = ts;
            baseSystemTime = System.nanoTime() / 1000;
        } else if (baseSystemTime == 0) {
            // First frame: anchor the video time to the system clock.
            baseSystemTime = System.nanoTime() / 1000;
            startTime = ts;
        } else {

            if (needsOffset) {
                startTime = ts - (33333);
                needsOffset = false;
            }

            // startTime advances by each gap at the end of the method, so this is the time since
            // the previous frame; for example frames at 1,000,000 and 1,033,333 µs give 33,333 µs.
            long videoTime = ts - startTime;
            // A backward timestamp re-anchors on this frame and does not sleep.
            if (videoTime < 0) {
                Log.w("SpeedControlCallback", "Weird, video times went backward");
                videoTime = 0;
                startTime = ts;
            } else if (videoTime == 0) {
                Log.i("SpeedControlCallback", "Warning: current frame and previous frame had same timestamp");
            } else if (videoTime > 10000000) {
                Log.i("SpeedControlCallback", "Inter-frame pause was " + (videoTime / 1000000) + "sec, capping at 5 sec");
                videoTime = 5000000;
            }

            // System time at which this frame is due: the previous frame's due time plus its video
            // gap.
            long desiredUs = baseSystemTime + videoTime;
            long nowUs = System.nanoTime() / 1000;

            long sleepTimeUs = desiredUs - nowUs;

            // Sleep in chunks of at most half a second.
            final long MAX_SLEEP_DELAY = 500 * 1000;

            // Loops until within 100 µs of the target; for example 1.2 s remaining sleeps 0.5 s,
            // then 0.5 s, then 0.2 s.
            while (nowUs < (desiredUs - (100/*micro*/))) {
                if (sleepTimeUs > MAX_SLEEP_DELAY) {
                    sleepTimeUs = MAX_SLEEP_DELAY;
                }
                try {
                    // Splits microseconds into milliseconds plus nanoseconds; for example 12,345
                    // µs becomes 12 ms and 345,000 ns.
                    Thread.sleep(sleepTimeUs / 1000, (int) (sleepTimeUs % 1000) * 1000 /*Nano*/);
                } catch (InterruptedException e) {
                    // An interrupt only cuts this sleep short; the loop recomputes and keeps
                    // waiting.
                    e.printStackTrace();
                }
                nowUs = System.nanoTime() / 1000;
                sleepTimeUs = desiredUs - nowUs;
            }
            // Advancing both anchors by the gap, instead of resetting them to now, ties pacing to
            // video time so oversleeping on one frame does not push back later ones.
            baseSystemTime += videoTime;
            startTime += videoTime;
        }

        return ts;
    }
}
