/*
 * Runnable that puts the movie and the timeline controller into clip mode. It then pauses the
 * player and sets mEnterClip if it is playing, and restarts the player otherwise.
 */
package com.obnevex.vizmato.activity;

class ToggleClipPlaybackRunnable implements Runnable {
final DZEditActivity activity;

ToggleClipPlaybackRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    DZDazzleApplication.getMovie().onEnterClipMode();
    activity.mTimelineController.onEnterClipMode();

    if (activity.isPlaying()) {
        activity.mEnterClip = true;
        activity.mPlayerFragment.pausePlayer();
    } else {
        activity.mPlayerFragment.restartPlayer();
    }
}
}
