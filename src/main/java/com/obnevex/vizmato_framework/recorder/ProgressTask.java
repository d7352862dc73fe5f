/*
 * A timer task, scheduled by onPlayerReady, that reports the position in whole seconds on each
 * tick but stays silent while the fragment is seeking or has no listener.
 */
package com.obnevex.vizmato_framework.recorder;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    final MoviePlayerFragment fragment;

    ProgressTask(MoviePlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.seeking) {
            if (fragment.progressListener != null) {
                fragment.progressListener.onProgress(fragment.getPositionSeconds());
            }
        }

    }
}
