package com.obnevex.vizmato_framework.test;

import android.view.View;

/**
 * Click handler that forwards to the player's play.
 */
class PlayListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    PlayListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.play();
    }
}
