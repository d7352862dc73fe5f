/*
 * Receives decoded-frame, output-buffer with mapped media time, start, stop and text message
 * events.
 */
package com.obnevex.vizmato.encoder;

import android.media.MediaCodec;

public interface CodecListener {

    void onFrameDecoded(int idx, int w, int h);

    void onBufferAvailable(MediaCodec.BufferInfo bufferInfo, long mediaTime);

    void onStarted();

    void onStopped();

    void onMessage(String what);
}
