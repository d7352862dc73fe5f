/*
 * Click handler that calls endReverse() on the activity's player, which is looked up on every
 * click.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class EndReverseListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    EndReverseListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endReverse();
    }
}
