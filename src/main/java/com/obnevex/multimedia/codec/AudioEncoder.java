/*
 * Encodes raw 16-bit PCM to AAC and feeds the output to a Muxer. configure must run first: it
 * builds and starts the codec, or sets finished when it cannot. write splits each PCM block across
 * codec input buffers and drains output when none is free. drain registers the output format with
 * muxer.addTrack and passes each encoded sample to muxer.writeSample. The finished flag is set by
 * a failed configure, by end-of-stream output or by release, and makes write return at once.
 */
package com.obnevex.multimedia.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM to AAC on the caller's thread and hands the encoded samples to a Muxer.
 */
class AudioEncoder {
    private static final String TAG = AudioEncoder.class.getSimpleName();
    /**
     * Wait in microseconds for an input buffer, and for output while draining at end of stream.
     */
    private static final long TIMEOUT_US = 10000;
    // Tries without output before the end of stream is given up on.
    private static final int MAX_IDLE_DRAINS = 25;

    private Muxer muxer;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until drain sees the codec's output format and registers it with the muxer.
     */
    private int trackIndex = -1;
    private int bytesPerSecond;
    private boolean finished;

    void configure(Muxer muxer, int channelCount, int sampleRate, int bitrate) {
        this.muxer = muxer;
        // 16-bit samples take two bytes, so 44100 Hz stereo gives 44100 * 2 * 2 = 176400 bytes per
        // second.
        bytesPerSecond = sampleRate * channelCount * 2;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to initialise Audio encoder, " + ex.getMessage());
            finished = true;
            return;
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        finished = false;
    }

    /**
     * Queues the PCM block (presentation time in ns) and drains what the codec has ready. With
     * endOfStream the data is not encoded: the stream is closed and drained to its end.
     */
    synchronized void write(byte[] pcm, long presentationTimeNs, boolean endOfStream) {
        if (finished) return;
        // MediaCodec timestamps are in microseconds.
        long timeUs = presentationTimeNs / 1000;
        int offset = 0;
        do {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // No free input: make room by draining, then try again.
                drain(false);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            if (endOfStream) {
                codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            // A block larger than one input buffer is queued in pieces, so the loop repeats until
            // all of it is queued.
            int size = Math.min(input.remaining(), pcm.length - offset);
            input.put(pcm, offset, size);
            // Each piece is stamped later by the playing time of the bytes before it: offset 16384
            // at 176400 B/s adds 92879 us. The long constant keeps the product from overflowing.
            codec.queueInputBuffer(index, 0, size, timeUs + offset * 1000000L / bytesPerSecond, 0);
            offset += size;
        } while (endOfStream || offset < pcm.length);
        drain(endOfStream);
    }

    private void drain(boolean endOfStream) {
        int idle = 0;
        while (true) {
            // Ordinary drains only collect output that is already ready; the end-of-stream drain
            // waits for each buffer.
            int status = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? TIMEOUT_US : 0);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream, drain gives up after 25 empty waits, about a quarter of a
                // second at this timeout.
                if (!endOfStream || ++idle >= MAX_IDLE_DRAINS) break;
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.getOutputFormat(), MediaFormat.MIMETYPE_AUDIO_AAC);
            } else if (status >= 0) {
                ByteBuffer output = codec.getOutputBuffer(status);
                // Codec-config buffers and empty buffers are not written as samples; the muxer
                // gets the format through addTrack.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0) {
                    output.position(0);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSample(output, trackIndex, bufferInfo);
                }
                // The buffer goes back to the codec only after the muxer has taken its data.
                codec.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    finished = true;
                    break;
                }
            }
        }
    }

    synchronized void release() {
        if (codec != null) {
            try {
                // If stop throws IllegalStateException, release still runs.
                codec.stop();
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Audio encoder released before starting");
            }
            codec.release();
            codec = null;
        }
        finished = true;
    }
}
