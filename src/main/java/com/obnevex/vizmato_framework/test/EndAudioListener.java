/*
 * Click handler that calls endAudio() on the activity's player, reading the player field at click
 * time.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class EndAudioListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    EndAudioListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endAudio();
    }
}
