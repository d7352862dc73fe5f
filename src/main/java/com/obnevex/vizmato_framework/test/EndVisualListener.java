/*
 * Forwards each click to endVisual() on the activity's player, read from the activity when
 * clicked.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class EndVisualListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    EndVisualListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endVisual();
    }
}
