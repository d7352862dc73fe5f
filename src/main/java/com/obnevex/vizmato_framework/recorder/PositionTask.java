/*
 * A timer task that, on each tick, reports the fragment's position in whole seconds to its
 * progress listener; setProgressListener schedules it, and it skips ticks when no listener is set.
 */
package com.obnevex.vizmato_framework.recorder;

import java.util.TimerTask;

class PositionTask extends TimerTask {
    final MoviePlayerFragment fragment;

    PositionTask(MoviePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressListener != null) {
            fragment.progressListener.onProgress(fragment.getPositionSeconds());
        }

    }
}
