package com.obnevex.vizmato_framework.api;

/**
 * Called once a second with the playback position in whole seconds, on a timer thread.
 */
public interface ProgressListener {
    void onProgress(long seconds);
}
