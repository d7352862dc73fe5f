/*
 * Receives preview start and stop from the camera controller and hands the background change to
 * the UI thread. The background becomes transparent on start and returns to the stored color on
 * stop; nothing runs while the fragment is detached.
 */
package com.obnevex.vizmato_framework.recorder;

import com.obnevex.vizmato_framework.camera.CameraStateListener;

class PreviewStateListener implements CameraStateListener {
    final RecorderFragment fragment;

    PreviewStateListener(RecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewStarted() {
        fragment.runOnUiThreadIfAttached(new ClearBackgroundTask(this));
    }

    @Override
    public void onPreviewStopped() {
        fragment.runOnUiThreadIfAttached(new RestoreBackgroundTask(this));
    }

}
