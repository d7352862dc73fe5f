package com.obnevex.vizmato.decoder;

import android.media.MediaCodec;

/**
 * Told by a decoder about its frames; syncBuffer is asked before a buffer is released.
 */
public interface DecoderCallback {
    void onFrameDecoded(int idx, int width, int height);

    void onMessage(String msg);

    boolean syncBuffer(MediaCodec.BufferInfo info);

    void onBufferAvailable(MediaCodec.BufferInfo info);

    void onStarted();

    void onStopped();
}
