/*
 * Decodes the first audio track of a file to PCM in small pull steps and hands the listener blocks
 * of bufferSize bytes. open selects the track and starts the codec. Each decodeNext feeds and
 * drains the codec once into the pending byte buffer, then delivers one full block, or at the end
 * of the stream the remainder followed by onRewind. seekTo flushes the codec and clears the
 * pending bytes so decoding can restart, and release frees codec and extractor; decodeNext needs a
 * successful open first.
 */
package com.obnevex.vizmato.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to PCM, one step per decodeNext(), and hands it on in
 * blocks of the buffer size. At the end of the track the listener is asked to rewind.
 */
public class MediaReader {
    private static final String TAG = MediaReader.class.getSimpleName();
    /**
     * Each dequeue waits at most 10 ms, so one step blocks only briefly.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaDataListener listener;
    private final int type;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Block size in bytes; deliver reads it on every call, so a change applies from the next block
     * on.
     */
    private int bufferSize = 4096;
    /**
     * Bytes decoded but not yet delivered sit at the front; the array starts at 16 KiB and only
     * grows.
     */
    private byte[] pending = new byte[16384];
    private int pendingSize;
    private long pendingTimeUs;
    /**
     * Assumes 44.1 kHz stereo 16-bit, 176400 bytes per second, until the codec reports its output
     * format; used to advance block timestamps.
     */
    private int bytesPerSecond = 44100 * 2 * 2;
    private long durationUs;
    private boolean started, inputDone, outputDone;

    public MediaReader(MediaDataListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    public void open(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                // 0 when the file states no duration, which turns off progress reports.
                durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                return;
            }
        }
        release();
        throw new IOException("No audio track in " + file);
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Flushing drops buffers already queued in the codec, and the flags and pending bytes are
        // reset, so no data from before the seek is delivered after it.
        codec.flush();
        inputDone = false;
        outputDone = false;
        pendingSize = 0;
    }

    /**
     * Feeds one sample and takes one output buffer, then hands on at most one block.
     */
    public void decodeNext() {
        if (!started) {
            started = true;
            listener.onStarted();
        }
        // Decodes only while pending holds less than a block, so at most one output buffer is
        // added beyond what a block needs.
        if (pendingSize < bufferSize && !outputDone) {
            decodeStep();
        }
        if (pendingSize >= bufferSize) {
            deliver(bufferSize);
        } else if (outputDone) {
            if (pendingSize > 0) deliver(pendingSize);
            listener.onRewind();
        }
    }

    /**
     * Queues the extractor's next sample into the codec, or the end of the stream after the last;
     * true once the end is queued. Nothing is queued when no input buffer frees up within timeoutUs.
     */
    public static boolean queueNextSample(MediaCodec codec, MediaExtractor extractor, long timeoutUs) {
        int index = codec.dequeueInputBuffer(timeoutUs);
        if (index < 0) {
            return false;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        int size = extractor.readSampleData(input, 0);
        // A negative size means the track has no more samples, so the end of the stream is queued
        // instead.
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        extractor.advance();
        return false;
    }

    private void decodeStep() {
        if (!inputDone) {
            inputDone = queueNextSample(codec, extractor, TIMEOUT_US);
        }
        int status = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                // For 48000 Hz and 2 channels this gives 192000; the factor 2 assumes 16-bit
                // samples.
                bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
            }
            listener.onFormatChanged(format);
        } else if (status >= 0) {
            ByteBuffer output = codec.getOutputBuffer(status);
            if (info.size > 0) {
                // The timestamp of the first bytes put into an empty pending buffer becomes the
                // timestamp of the next block.
                if (pendingSize == 0) pendingTimeUs = info.presentationTimeUs;
                if (pending.length < pendingSize + info.size) {
                    byte[] grown = new byte[pendingSize + info.size];
                    System.arraycopy(pending, 0, grown, 0, pendingSize);
                    pending = grown;
                }
                output.position(info.offset);
                output.get(pending, pendingSize, info.size);
                pendingSize += info.size;
            }
            codec.releaseOutputBuffer(status, false);
            // For presentationTimeUs 3000000 of durationUs 12000000 the progress is 25.
            if (durationUs > 0) listener.onProgress((int) (info.presentationTimeUs * 100 / durationUs));
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true;
        }
    }

    private void deliver(int size) {
        // The block is always bufferSize long; only its first size bytes are valid, and the rest
        // stay zero.
        byte[] block = new byte[bufferSize];
        System.arraycopy(pending, 0, block, 0, size);
        pendingSize -= size;
        // Moves the undelivered bytes to the front of pending.
        System.arraycopy(pending, size, pending, 0, pendingSize);
        long timestamp = pendingTimeUs;
        // A 4096-byte block at 176400 bytes per second moves the timestamp on by 23219 µs.
        pendingTimeUs += size * 1000000L / bytesPerSecond;
        listener.onDataAvailable(block, size, type, timestamp, bufferSize);
    }

    public void release() {
        if (codec != null) {
            try {
                // stop throws IllegalStateException when the codec is not running; this is logged
                // and the codec is still released.
                codec.stop();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Decoder released before starting");
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
