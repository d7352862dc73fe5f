package com.obnevex.vizmato_framework.camera;

/**
 * Told by the CameraController when frames start or stop reaching the preview surface.
 */
public interface CameraStateListener {
    void onPreviewStarted();

    void onPreviewStopped();
}
