/*
 * Runnable that runs only when a player fragment exists. It resumes the player, notifies the
 * timeline controller unless the mode is CLIP, and then copies the player's playing state into the
 * current fragment helper.
 */
package com.obnevex.vizmato.activity;

class ResumePlayerRunnable implements Runnable {
final DZEditActivity activity;

ResumePlayerRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    if (activity.mPlayerFragment != null) {
        activity.mPlayerFragment.resumePlayer();
        if(activity.mCurrentMode!= EditMode.CLIP)
            activity.mTimelineController.onPlayerResumed();
        activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
    }
}
}
