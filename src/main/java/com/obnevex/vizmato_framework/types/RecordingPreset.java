package com.obnevex.vizmato_framework.types;

/**
 * Capture sizes offered by the camera recorder, width by height.
 */
public enum RecordingPreset {
    VZRecordingPreset640X480,
    VZRecordingPreset1280X720,
    VZRecordingPreset1920X1080
}
