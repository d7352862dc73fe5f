package com.obnevex.multimedia.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes the encoders' samples into an MP4 file. The MediaMuxer starts only once all trackCount
 * tracks are added; samples that arrive earlier are kept as CodecBuffer copies and written on
 * start. When the finished file is closed, the OutputFilter receives its path. A file that cannot
 * be opened takes no tracks or samples, so its path never reaches the OutputFilter.
 */
class Muxer {
    private static final String TAG = Muxer.class.getSimpleName();

    private final int trackCount;
    private final OutputFilter filter;
    private MediaMuxer muxer;
    private String outputPath;
    private int addedTracks = 0;
    private boolean started = false;
    // Each copy keeps its track index in bufferIndex.
    private final ArrayList<CodecBuffer> pending = new ArrayList<>();

    Muxer(int trackCount, OutputFilter filter) {
        this.trackCount = trackCount;
        this.filter = filter;
    }

    void open(File destination) {
        outputPath = destination.getAbsolutePath();
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to open muxer for " + outputPath + ", " + ex.getMessage());
        }
    }

    synchronized int addTrack(MediaFormat format, String mimeType) {
        if (muxer == null) return -1;
        int track = muxer.addTrack(format);
        Log.d(TAG, "Added " + mimeType + " track " + track);
        if (++addedTracks == trackCount) {
            muxer.start();
            started = true;
            for (CodecBuffer sample : pending) {
                muxer.writeSampleData(sample.bufferIndex, sample.buffer, sample.bufferInfo);
            }
            pending.clear();
        }
        return track;
    }

    synchronized void writeSample(ByteBuffer buffer, int track, MediaCodec.BufferInfo bufferInfo) {
        if (muxer == null) return;
        if (started) {
            muxer.writeSampleData(track, buffer, bufferInfo);
        } else {
            CodecBuffer copy = new CodecBuffer(ByteBuffer.allocate(buffer.remaining()), track, new MediaCodec.BufferInfo());
            copy.copyFrom(buffer, track, bufferInfo);
            pending.add(copy);
        }
    }

    synchronized void release() {
        if (muxer == null) return;
        boolean finished = false;
        try {
            if (started) {
                muxer.stop();
                finished = true;
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Failed to finish " + outputPath + ", " + ex.getMessage());
        }
        muxer.release();
        muxer = null;
        started = false;
        pending.clear();
        if (finished && filter != null) {
            filter.accept(outputPath);
        }
    }
}
