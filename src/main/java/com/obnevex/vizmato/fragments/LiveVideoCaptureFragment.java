package com.obnevex.vizmato.fragments;

import android.Manifest;

import com.obnevex.vizmato.dialog.PermissionUtils;
import com.obnevex.vizmato_framework.recorder.RecorderFragment;

/**
 * The record screen's camera: the recorder fragment, opened once the screen's entry reveal has
 * ended and closed before its exit reveal.
 */
public class LiveVideoCaptureFragment extends RecorderFragment {

    /** Time recorded so far in milliseconds (the last recording's length once it ended). */
    public long getRecordingTime() {
        return getElapsedNanos() / 1000000L;
    }

    /** Ends a recording in progress and closes the camera. */
    public void prepareForExit() {
        if (isCameraOpen()) {
            stopCapture();
            pauseCamera();
        }
    }

    /** Hides the preview while the exit reveal runs; may be told more than once. */
    public void onExitStarted() {
        if (getView() != null) {
            hidePreview();
        }
    }

    /** Opens the camera when the screen is revealed, if it may. */
    public void onEnterAnimationEnd() {
        if (getActivity() != null && PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            startCamera();
        }
    }

    public void endRecording() {
        stopCapture();
    }
}
