package com.obnevex.vizmato_framework.test;

import android.view.View;

/**
 * Click handler that forwards to the player's reverse.
 */
class ReverseListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    ReverseListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.reverse();
    }
}
