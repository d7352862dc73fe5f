package com.obnevex.vizmato.decoder;

import android.media.MediaFormat;

/**
 * Receives what a MediaReader decodes. Start, progress and format are ignored unless overridden.
 */
public interface MediaDataListener {
    default void onStarted() {
    }

    /**
     * Percent of the track decoded so far.
     */
    default void onProgress(int progress) {
    }

    default void onFormatChanged(MediaFormat format) {
    }

    /**
     * One block of PCM: size valid bytes of data, limit the block size set on the reader, type the
     * reader's type, timestamp in µs.
     */
    void onDataAvailable(byte[] data, int size, int type, long timestamp, int limit);

    /**
     * The track has ended; the listener seeks where decoding goes on.
     */
    void onRewind();
}
