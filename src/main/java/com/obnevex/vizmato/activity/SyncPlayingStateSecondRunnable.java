/*
 * Runnable that copies the player fragment's playing state into the current fragment helper,
 * exactly as SyncPlayingStateRunnable does.
 */
package com.obnevex.vizmato.activity;

class SyncPlayingStateSecondRunnable implements Runnable {
final DZEditActivity activity;

SyncPlayingStateSecondRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
}
}
