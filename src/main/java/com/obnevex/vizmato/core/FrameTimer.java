/*
 * Limits a rate by turning wall-clock time into ticks at a fixed interval, given either in whole
 * milliseconds or as 1000/fps with integer division, so 30 fps gives 33 ms. Both check methods
 * share lastTickMillis, which starts one interval below zero.
 */
package com.obnevex.vizmato.core;

public class FrameTimer {
    private static final String TAG = FrameTimer.class.getSimpleName();
    private long lastTickMillis;
    private final long intervalMillis;

    /**
     * fps must be positive; zero throws ArithmeticException from the integer division.
     */
    private FrameTimer(int fps) {
        this.intervalMillis = 1000 / fps;
        // Start one interval in the past so the first check fires immediately.
        this.lastTickMillis = -intervalMillis;
    }

    private FrameTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastTickMillis = -intervalMillis;
    }

    public static FrameTimer forFps(int fps) {
        return new FrameTimer(fps);
    }

    public static FrameTimer forIntervalMillis(long millis) {
        return new FrameTimer(millis);
    }

    /**
     * The first call only starts the clock and returns 0. Later calls return the whole intervals
     * elapsed, for example 100 ms at 33 ms gives 3. When nonMutating is false the clock moves to
     * now and the 1 ms remainder is dropped; when it is true the clock stays, so the same span is
     * counted again.
     */
    public int consumeTicks(boolean nonMutating) {
        final long now = System.currentTimeMillis();
        int frameCount = 0;
        if (lastTickMillis < 0) {
            lastTickMillis = now;
        } else {
            long delta = now - lastTickMillis;
            if (delta >= intervalMillis) {
                frameCount = (int) (delta / (float) intervalMillis);
                if (!nonMutating) {
                    lastTickMillis = now;
                }
            }
        }

        return frameCount;
    }

    /**
     * Reports at most one tick per call and resets the clock to now, however large the gap.
     */
    public boolean hasElapsed() {
        final long now = System.currentTimeMillis();

        if (now - lastTickMillis >= intervalMillis) {
            lastTickMillis = now;
            return true;
        } else {
            return false;
        }
    }
}
