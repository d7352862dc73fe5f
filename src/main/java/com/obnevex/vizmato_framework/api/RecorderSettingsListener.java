package com.obnevex.vizmato_framework.api;

import android.support.v4.app.Fragment;

import com.obnevex.vizmato_framework.types.AspectMode;
import com.obnevex.vizmato_framework.types.CameraFacing;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.types.Theme;

/**
 * The camera recorder as its hosts see it. Preset and default camera are set before the camera
 * opens; the theme while it is open.
 */
public interface RecorderSettingsListener {
    Fragment asFragment();

    void setAspectMode(AspectMode mode);

    void setDefaultCamera(CameraFacing defaultCamera);

    void setTheme(Theme theme);

    void setRecordingPreset(RecordingPreset preset);

    void setCallback(CameraRecordingCallback callback);
}
