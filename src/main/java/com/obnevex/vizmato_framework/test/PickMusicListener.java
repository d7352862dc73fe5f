/*
 * On each click, loads song.mp3 from the external storage root into the player; the path is built
 * anew every time.
 */
package com.obnevex.vizmato_framework.test;

import android.os.Environment;
import android.view.View;

class PickMusicListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    PickMusicListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.loadMedia(Environment.getExternalStorageDirectory() + "/song.mp3");
    }
}
