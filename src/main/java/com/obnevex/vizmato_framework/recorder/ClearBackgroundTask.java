/*
 * Runs on the UI thread when the preview starts and makes the surface view's background
 * transparent so the camera frames show through. Without a view it only logs a warning.
 */
package com.obnevex.vizmato_framework.recorder;

import android.graphics.Color;
import android.util.Log;

class ClearBackgroundTask implements Runnable {

    final PreviewStateListener listener;

    ClearBackgroundTask(PreviewStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.surfaceView != null) {
            listener.fragment.surfaceView.setBackgroundColor(Color.TRANSPARENT);
            listener.fragment.surfaceView.invalidate();
        } else
            Log.w(RecorderFragment.TAG, "No SurfaceView");
    }
}
