package com.obnevex.vizmato_framework.callback;

/**
 * Receives what a MediaProcessor has processed: audio ready for the muxer or the speaker, and the
 * end of encoding.
 */
public interface EncodingListener {
    void onEncodingFinished();

    /**
     * buffer is 16-bit little-endian stereo PCM; the timestamp comes in microseconds and in
     * nanoseconds.
     */
    void onAudioEncoded(byte[] buffer, long timestampUs, long timestampNs);
}
