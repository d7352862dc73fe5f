package com.obnevex.vizmato.activity;

import com.obnevex.vizmato.dialog.LowMemoryHandler;
import com.obnevex.vizmato.dialog.MemoryErrorListener;

/**
 * Reacts to a low-memory error while recording.
 */
class DZVideoEditingActivity$15 implements MemoryErrorListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$15(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMemoryError() {
        // Capture is stopped before the low-memory handling runs.
        this.activity.stopRecording();
        LowMemoryHandler.handleLowMemory(this.activity);
    }
}
