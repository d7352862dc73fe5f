package com.obnevex.vizmato_framework.test;

import android.view.View;

/**
 * Click handler that forwards to the player's pausePlayback.
 */
class PauseListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    PauseListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.pausePlayback();
    }
}
