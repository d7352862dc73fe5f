package com.obnevex.vizmato_framework.test;

import com.obnevex.vizmato_framework.api.ProgressListener;

import java.util.Locale;

/**
 * Shows the position as mm:ss. The player reports from a timer thread, so the text is set on the
 * UI thread.
 */
class PlaybackProgressListener implements ProgressListener {
    final VZTestEditActivity activity;

    PlaybackProgressListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(final long seconds) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.currentTimeText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", seconds / 60, seconds % 60));
            }
        });
    }
}
