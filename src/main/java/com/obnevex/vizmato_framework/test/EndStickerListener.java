/*
 * Calls endSticker() on the activity's player each time its view is clicked; it holds no other
 * state.
 */
package com.obnevex.vizmato_framework.test;

import android.view.View;

class EndStickerListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    EndStickerListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endSticker();
    }
}
