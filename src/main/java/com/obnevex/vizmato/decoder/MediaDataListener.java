package com.obnevex.vizmato.decoder;

import android.media.MediaFormat;

/**
 * Receives what a MediaReader decodes.
 */
public interface MediaDataListener {
    void onStarted();

    /**
     * Percent of the track decoded so far.
     */
    void onProgress(int progress);

    void onFormatChanged(MediaFormat format);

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
