/*
 * Passes each result to an OnResultListener that can be swapped at any time, with delivery going
 * through the Handler given to the constructor. Results that arrive while no listener is set are
 * dropped.
 */
package com.obnevex.vizmato.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Forwards every received result to the listener set on it, if any.
 */
public class ForwardingResultReceiver extends ResultReceiver {
    private OnResultListener listener;

    public ForwardingResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: ");

        if (listener != null)
            listener.onReceiveResult(resultCode, resultData);
    }

}
