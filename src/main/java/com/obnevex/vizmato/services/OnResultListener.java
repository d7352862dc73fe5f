package com.obnevex.vizmato.services;

import android.os.Bundle;

/**
 * Receives the result code and bundle that ForwardingResultReceiver passes on.
 */
public interface OnResultListener {
    public void onReceiveResult(int resultCode, Bundle resultData);
}
