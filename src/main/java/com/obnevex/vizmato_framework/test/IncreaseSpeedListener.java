package com.obnevex.vizmato_framework.test;

import android.view.View;

/**
 * Raises speed by one but never above 1, then applies it to the player.
 */
class IncreaseSpeedListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    IncreaseSpeedListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.speed++;
        if (activity.speed > 1) {
            activity.speed = 1;
        }
        activity.updateSpeedLabel();
    }
}
