/*
 * Microsecond clock based on System.nanoTime that leaves out paused time: markStart at a pause,
 * accumulateElapsed on resume, and getPosition subtracts the running total.
 */
package com.obnevex.vizmato.encoder;

final class PlaybackClock {

    private long startNanos = 0;
    private long pausedMicros = 0;

    void markStart(){
        startNanos = System.nanoTime();
    }

    void accumulateElapsed(){
        pausedMicros += (System.nanoTime() - startNanos)/1000;
    }

    long getPosition(){
        return System.nanoTime()/1000 - pausedMicros;
    }
}
