/*
 * Holds one frame's bytes, valid size, timestamp and key-frame flag. set copies into a fixed
 * 4096-byte array, so longer data throws an index exception.
 */
package com.obnevex.multimedia.codec;

class Frame {
    byte[] data = new byte[4096];
    /**
     * Only the first size bytes are current; later bytes may remain from earlier frames.
     */
    int size;
    long timestampUs;
    boolean keyFrame;
    void set(byte[] data, long timestampUs, boolean keyFrame)
    {
        System.arraycopy(data, 0, this.data, 0, data.length);
        this.timestampUs = timestampUs;
        this.keyFrame = keyFrame;
        this.size = data.length;
    }
}
