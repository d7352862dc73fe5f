/*
 * Posted from the error path to report didStopRecording to the fragment's callback, if one is set.
 */
package com.obnevex.vizmato_framework.recorder;

class NotifyRecordingStoppedTask implements Runnable {

    final RecordingStateListener listener;

    NotifyRecordingStoppedTask(RecordingStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(listener.fragment.callback != null)
            listener.fragment.callback.didStopRecording();
    }

}
