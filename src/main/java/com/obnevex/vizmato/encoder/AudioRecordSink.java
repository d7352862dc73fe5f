/*
 * Receives recorded microphone buffers with a timestamp and optional background audio, plus an end
 * signal.
 */
package com.obnevex.vizmato.encoder;

import android.support.annotation.Nullable;

public interface AudioRecordSink {

    void onRecordedShorts(short[] shorts, long timestamp, short[] bgShort);

    void onRecordedBytes(short[] shorts, long timestamp, @Nullable byte[] bgBytes);

    void onFinished();


}
