package com.obnevex.vizmato_framework.effect;

/**
 * Class to limit an event at a given rate (FPS).
 *
 */
public class FrameRateLimiter {
    private static final String TAG = FrameRateLimiter.class.getSimpleName();

    private final long interval;
    private long lastTime;

    /**
     * Construct an instance of {@link FrameRateLimiter}. The event will be limited at the given FPS
     *
     * @param fps frame rates per second
     */
    private FrameRateLimiter(int fps) {
        // Integer division: 20 fps gives 50 ms. Any fps above 1000 gives 0, so every tryTick
        // fires, and fps 0 throws ArithmeticException.
        interval = 1000 / fps;
        // Starting one interval in the past makes the first tryTick fire at once.
        lastTime = -interval;
    }

    /**
     * Construct an instance of {@link FrameRateLimiter}. The event will be limited to the given interval
     *
     * @param millis interval in milliseconds
     */
    private FrameRateLimiter(long millis) {
        interval = millis;
        lastTime = -interval;
    }

    /**
     * Create an instance of {@link FrameRateLimiter}.
     *
     * @param fps frame rates per second
     * @return a {@link FrameRateLimiter} instance
     */
    public static FrameRateLimiter create(int fps) {
        return new FrameRateLimiter(fps);
    }

    /**
     * Create an instance of {@link FrameRateLimiter}.
     *
     * @param millis interval in milliseconds
     * @return a {@link FrameRateLimiter} instance
     */
    public static FrameRateLimiter create(long millis) {
        return new FrameRateLimiter(millis);
    }

    /**
     * Method to check if method should execute. If its return true, the event may exec
     *
     * @return true = event must exec, false = event must not exec
     */
    public boolean tryTick() {
        boolean ready = false;
        long currentTime = System.currentTimeMillis();
        // On a tick the clock restarts from now, so any lateness is not carried into the next
        // interval.
        if ((currentTime - lastTime) >= interval) {
            ready = true;
            lastTime = currentTime;
        }
        return ready;
    }

    /**
     * Returns the number of whole intervals elapsed since the last tick.
     *
     * @return number of elapsed intervals.
     */
    public int elapsedIntervals() {
        int ticks = 0;
        long currentTime = System.currentTimeMillis();
        // A negative lastTime means no call has happened yet. The first call only starts the clock
        // and returns 0.
        if (lastTime < 0)
            lastTime = currentTime;
        else if ((currentTime - lastTime) >= interval) {
            // Partial intervals are dropped: 130 ms at a 50 ms interval gives 2, and the leftover
            // 30 ms is lost when lastTime resets.
            ticks = (int) (((float)(currentTime - lastTime)) / interval);
            lastTime = currentTime;
        }
        return ticks;
    }
}
