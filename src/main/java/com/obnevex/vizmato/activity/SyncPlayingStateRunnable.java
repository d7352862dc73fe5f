/*
 * Runnable that copies the player fragment's current playing state into the current fragment
 * helper.
 */
package com.obnevex.vizmato.activity;

class SyncPlayingStateRunnable implements Runnable {
final DZEditActivity activity;

SyncPlayingStateRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.mCurrentFragmentHelper.setPlaying(activity.mPlayerFragment.isPlaying());
}
}
