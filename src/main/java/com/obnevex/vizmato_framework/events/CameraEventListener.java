package com.obnevex.vizmato_framework.events;

/**
 * Events of the CameraController. They arrive on the thread that drives the camera.
 */
public interface CameraEventListener {
    void onCameraInitialized();

    void onCameraFlipped(boolean front);

    void onCameraOpened();

    void onCameraFlashToggled(boolean flashOn);

    void onCameraClosed();

    void onZoomChanged(boolean atMax);

    /**
     * The capture size changed; the new one is read back from the controller.
     */
    void onPresetChanged();

    void onFocusFinished(boolean focusLocked);

    void onPreviewPaused();

    void onPreviewChanged(boolean started);

    void onFirstFrameAfterFlip();

    void onCameraError();

    void onFirstFrameRendered();

    void onRecordingStarted();
}
