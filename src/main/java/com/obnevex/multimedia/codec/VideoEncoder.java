package com.obnevex.multimedia.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes AVC video from an input surface and drains it into a Muxer on its own thread, all ready
 * output per drain request.
 */
class VideoEncoder implements Runnable {
    private static final String TAG = VideoEncoder.class.getSimpleName();
    private Muxer muxer;
    private MediaCodec codec;
    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] outputBuffers;

    private boolean endOfStream;
    // Set by requestDrain and cleared by the encoder thread when it takes the request, under lock.
    private boolean drainRequested;
    // Tries without output before the end of stream is given up on.
    private static final int MAX_IDLE_DRAINS = 25;

    private int trackIndex;

    private final Object lock = new Object();
    /**
     * True only while the encoder thread is about to wait, or is waiting, for a drain request.
     */
    private volatile boolean waiting = false;

    private volatile boolean running;

    private void processOutputBuffer(int outputBufferIndex) {
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec config buffers are not written to the muxer.
            codec.releaseOutputBuffer(outputBufferIndex, false);
        } else {
            ByteBuffer outputBuffer;
            // From Lollipop, buffers are fetched by index. Before that, they come from the array
            // cached in run().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            } else {
                outputBuffer = outputBuffers[outputBufferIndex];
            }
            // Empty buffers are released without a sample being written.
            if (bufferInfo.size != 0) {
                assert outputBuffer != null;
                // The limit ends at offset + size, so it covers the payload. The offset itself
                // reaches the muxer through bufferInfo.
                outputBuffer.position(0);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                muxer.writeSample(outputBuffer, trackIndex, bufferInfo);
            }

            codec.releaseOutputBuffer(outputBufferIndex, false);
        }
    }

    private void drainOutput(boolean endOfStream) {
        // End of stream is signalled before dequeuing. Clearing running makes this the last drain,
        // and run() then stops and releases the codec.
        if (endOfStream) {
            codec.signalEndOfInputStream();
            running = false;
        }

        // Takes every output buffer that is ready: the first wait is up to 20000 µs (20 ms). At
        // end of stream it goes on until the end-of-stream buffer, so no tail frame is lost.
        long timeoutUs = 20000;
        int idle = 0;
        for (;;) {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle >= MAX_IDLE_DRAINS) break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Register the encoder's output format as a muxer track.
                MediaFormat newFormat = codec.getOutputFormat();
                trackIndex = muxer.addTrack(newFormat, MediaFormat.MIMETYPE_VIDEO_AVC);
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    outputBuffers = codec.getOutputBuffers();
            } else if (encoderStatus >= 0) {
                try {
                    processOutputBuffer(encoderStatus);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            if (!endOfStream) timeoutUs = 0;
        }

    }

    Surface getInputSurface() {
        Surface result;
        try {
            result = inputSurface;
        } catch (NullPointerException ex) {
            throw new IllegalStateException("Video decoder is not initialized");
        }
        return result;
    }

    public boolean startEncoder(Muxer muxer, int width, int height, int bitrate) {
        this.muxer = muxer;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Input comes only from the surface, so createInputSurface must follow configure and
        // precede start.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // At 30 fps with a one-second key-frame interval, about every 30th frame is a sync frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codec == null)
                throw new IOException("Failed to create codec " + MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to initialise Video encoder, " + ex.getMessage());
            return false;
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        Log.d(TAG, "Creating input surface");
        inputSurface = codec.createInputSurface();

        codec.start();

        endOfStream = false;
        running = true;
        thread = new Thread(this, "VideoEncThr");
        thread.start();

        return true;
    }

    public synchronized boolean requestDrain(boolean endOfStream) {
        synchronized (lock) {
            // A request that arrives while a drain is in progress is dropped, not queued, and the
            // caller gets false. Only the end of stream is kept, for the next drain.
            if (!waiting) {
                Log.e(TAG, "Video encoder is busy, isAlive:"+running);
                if (!endOfStream) return false;
            }
            this.endOfStream = endOfStream;
            drainRequested = true;
            lock.notify();
        }
        return true;
    }
    void release() {
        // Clearing running makes the thread leave its loop once a pending drain is done. The
        // join returns once the codec has been stopped and released; before start there is no
        // thread.
        synchronized (lock) {
            running = false;
            lock.notify();
        }
        if (thread == null) return;
        try {
            thread.join();
        } catch (InterruptedException ex) {
            Log.w(TAG, "Failed to join video encoder thread");
        }
    }

    private Thread thread;
    @Override
    public void run() {
        // Created on the encoder thread before the first drain.
        bufferInfo = new MediaCodec.BufferInfo();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            outputBuffers = codec.getOutputBuffers();

        // Each request from requestDrain() drains the ready output; release() ends the loop. The
        // flags are tested and the wait entered under the lock, so no notify is missed.
        for (;;) {
            boolean eos;
            synchronized (lock) {
                waiting = true;
                try {
                    while (running && !drainRequested) {
                        lock.wait();
                    }
                } catch (InterruptedException ex) {
                    Log.e(TAG, "Video encoder thread wait interrupted " + ex.getMessage());
                    running = false;
                    drainRequested = false;
                }
                waiting = false;
                if (!drainRequested) break;
                drainRequested = false;
                eos = endOfStream;
            }
            try {
                drainOutput(eos);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                Log.e(TAG, "IllegalState");
            }
            if (eos) break;
        }

        // Reached after release, an interrupt or end of stream. The codec is stopped before it is
        // released.
        try {
            codec.stop();
            waiting = false;
            codec.release();
            codec = null;
            Log.d(TAG, "Video encoder released");
        } catch (NullPointerException ex) {
            Log.e(TAG, "Audio Encoder released before starting");
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Audio Encoder released before starting");
        }

    }


}
