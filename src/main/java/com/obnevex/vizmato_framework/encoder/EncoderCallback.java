/*
 * Lets the owner veto an output path and learn when encoding starts and stops.
 */
package com.obnevex.vizmato_framework.encoder;

interface EncoderCallback {
    boolean isPathAccepted(String filePath);

    void onStarted();

    void onStopped();
}
