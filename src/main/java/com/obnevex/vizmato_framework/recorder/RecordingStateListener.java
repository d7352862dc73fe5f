/*
 * Turns encoder error messages into at most one didStopRecording report per recording start. The
 * pending flag is cleared first and the report is posted to the surface view; every message is
 * reported as handled.
 */
package com.obnevex.vizmato_framework.recorder;

import com.obnevex.vizmato.encoder.ErrorListener;

class RecordingStateListener implements ErrorListener {

    final RecorderFragment fragment;

    RecordingStateListener(RecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onErrorMessage(String errorMessage) {
        if(fragment.startPending) {
            fragment.startPending = false;
            fragment.surfaceView.post(new NotifyRecordingStoppedTask(this));
        }
        return true;
    }
}
