/*
 * Runnable that hides the play/pause button and sets its alpha and its X and Y scale back to 1.0,
 * so no leftover animation state remains when it is next shown.
 */
package com.obnevex.vizmato.activity;

import android.view.View;

class ResetPlayPauseButtonRunnable implements Runnable {
final DZEditActivity activity;

ResetPlayPauseButtonRunnable(DZEditActivity activity) {
    this.activity = activity;
}

public void run() {
    activity.mPlayPauseButton.setVisibility(View.GONE);
    activity.mPlayPauseButton.setAlpha(1.0f);
    activity.mPlayPauseButton.setScaleX(1.0f);
    activity.mPlayPauseButton.setScaleY(1.0f);
}
}
