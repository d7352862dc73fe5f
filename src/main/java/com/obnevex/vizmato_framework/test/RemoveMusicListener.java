/*
 * Click handler that asks the activity's player to remove its music; it keeps no state of its own.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class RemoveMusicListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    RemoveMusicListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.removeMusic();
    }
}
