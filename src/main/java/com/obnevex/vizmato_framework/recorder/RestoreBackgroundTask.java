/*
 * Runs on the UI thread when the preview stops and paints the surface view with the fragment's
 * backgroundColor again. Without a view it does nothing.
 */
package com.obnevex.vizmato_framework.recorder;

class RestoreBackgroundTask implements Runnable {

    final PreviewStateListener listener;

    RestoreBackgroundTask(PreviewStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.surfaceView != null) {
            listener.fragment.surfaceView.setBackgroundColor(listener.fragment.backgroundColor);
            listener.fragment.surfaceView.invalidate();
        }
    }
}
