/*
 * Holds a MediaCodec buffer index, its BufferInfo, and a ByteBuffer copy of its data. copyFrom
 * reuses the held ByteBuffer and BufferInfo object, allocating a new buffer only when the source
 * does not fit. It then narrows position and limit to the offset..offset+size window that the info
 * describes.
 */
package com.obnevex.multimedia.codec;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

class CodecBuffer {
    private static final String TAG = CodecBuffer.class.getSimpleName();

    int bufferIndex;
    MediaCodec.BufferInfo bufferInfo;
    ByteBuffer buffer;
    CodecBuffer(ByteBuffer buffer, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        this.buffer = buffer;
        this.bufferIndex = bufferIndex;
        this.bufferInfo = bufferInfo;
    }
    
    void copyFrom(ByteBuffer buffer, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        this.bufferIndex = bufferIndex;
        // Copies the fields into the BufferInfo object held since construction rather than keeping
        // the caller's object, so that field must not be null.
        this.bufferInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags );
        try {
            // Copies from the start of this buffer. On overflow nothing is moved, so the source is
            // still intact for the retry into a fresh buffer of bufferInfo.offset + bufferInfo.size.
            ((Buffer) this.buffer).clear();
            this.buffer.put(buffer);
        }
        catch (BufferOverflowException e)
        {
            // The replacement buffer holds exactly offset + size bytes, so the source's remaining
            // bytes must fit in that.
            this.buffer = ByteBuffer.allocate(bufferInfo.offset + bufferInfo.size);
            this.buffer.put(buffer);
        }
        // If the window runs past the capacity, the exception is printed and the buffer keeps
        // whatever position and limit were set before the failure.
        try
        {
            ((Buffer) this.buffer).position(bufferInfo.offset);
            ((Buffer) this.buffer).limit(bufferInfo.offset + bufferInfo.size);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
}
