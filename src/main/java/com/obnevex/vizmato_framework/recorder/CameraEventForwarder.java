/*
 * Turns camera events from the controller into calls on the recording callback of one
 * CameraRecorderFragment. Each handler reads fragment.callback when its event arrives, so a
 * callback set after registration is picked up, and events that arrive while it is null are
 * dropped. Zoom, preview-paused and preview-changed events are ignored. A preset change is also
 * written into the fragment's settings map before it is reported.
 */
package com.obnevex.vizmato_framework.recorder;

import com.obnevex.vizmato_framework.events.CameraEventListener;
import com.obnevex.vizmato_framework.types.RecordingPreset;

class CameraEventForwarder implements CameraEventListener {

    /**
     * Fragment whose callback field and settings map every handler reads.
     */
    final CameraRecorderFragment fragment;

    CameraEventForwarder(CameraRecorderFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCameraInitialized() {
        if(fragment.callback != null)
            fragment.callback.onCameraInitialized();
    }

    @Override
    public void onCameraFlipped(boolean front) {
        // Only the event is forwarded; the front-facing flag is not passed to the callback.
        if(fragment.callback != null)
            fragment.callback.onCameraFlipped();
    }

    @Override
    public void onCameraOpened() {
        if(fragment.callback != null)
            fragment.callback.onCameraOpened();
    }

    @Override
    public void onCameraFlashToggled(boolean flashOn) {
        if(fragment.callback != null)
            fragment.callback.onCameraFlashToggled();
    }

    @Override
    public void onCameraClosed() {
        if(fragment.callback != null)
            fragment.callback.onCameraClosed();
    }
    @Override
    public void onZoomChanged(boolean atMax) {
    }

    @Override
    public void onPresetChanged() {
        if(fragment.callback != null) {
            RecordingPreset preset = RecordingPreset.VZRecordingPreset1280X720;
            // Derives the preset from the current camera height. 480, 720 and 1080 select the
            // matching preset, and any other height keeps the 1280X720 default; that includes 0,
            // which the fragment returns once its controller is released. For example, a height of
            // 1080 yields VZRecordingPreset1920X1080.
            switch (fragment.getCameraHeight()) {
                case 480:
                    preset = RecordingPreset.VZRecordingPreset640X480;
                    break;
                case 720:
                    preset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 1080:
                    preset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
            }
            // Stored before the callback runs, so getRecordingPreset already returns the new value
            // inside didSwitchCameraToMode.
            fragment.settings.put("RECORDING_PRESET", preset);
            fragment.callback.didSwitchCameraToMode(preset);
        }
    }

    @Override
    public void onFocusFinished(boolean focusLocked) {
        if(fragment.callback != null)
            fragment.callback.onFocusFinished(focusLocked);
    }


    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewChanged(boolean started) {

    }

    @Override
    public void onFirstFrameAfterFlip() {
        if(fragment.callback != null)
            fragment.callback.onFirstFrameAfterFlip();
    }

    @Override
    public void onCameraError() {
        if(fragment.callback != null)
            fragment.callback.onCameraError();
    }

    @Override
    public void onFirstFrameRendered() {
        if(fragment.callback != null)
            fragment.callback.onFirstFrameRendered();
    }

    @Override
    public void onRecordingStarted() {
        if(fragment.callback != null)
            fragment.callback.didStartRecording();
    }
}
