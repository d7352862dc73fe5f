package com.obnevex.vizmato_framework.api;

import com.obnevex.vizmato_framework.types.RecordingPreset;

/**
 * What a host of the camera recorder hears about the camera and the recording.
 */
public interface CameraRecordingCallback {
    void onCameraInitialized();

    void onFirstFrameRendered();

    void didStartRecording();

    void didStopRecording();

    void onCameraOpened();

    void onCameraClosed();

    void onCameraError();

    void didSwitchCameraToMode(RecordingPreset preset);

    void onCameraFlipped();

    void onCameraFlashToggled();

    void onFocusFinished(boolean focused);

    void onFirstFrameAfterFlip();
}
