/*
 * Ties one Muxer to optional audio and video encoders and opens the muxer on the destination file
 * during construction. The muxer gets 2 tracks when both streams are enabled and 1 otherwise. A
 * recording runs in this order: configureVideo starts video and configures audio, getInputSurface
 * returns the surface to render into, drainVideo and writeAudio feed the muxer, signalAudioEos and
 * drainVideo(true) end the streams, and release frees everything.
 */
package com.obnevex.multimedia.codec;

import android.util.Log;
import android.view.Surface;

import java.io.File;

public class MultimediaEncoder {
    private static final String TAG = MultimediaEncoder.class.getSimpleName();

    private Muxer muxer;

    private final boolean audioEnabled;
    private final boolean videoEnabled;
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;

    public MultimediaEncoder(File destination, OutputFilter filter) {
        this.audioEnabled = true;
        this.videoEnabled = true;
        // Both flags are fixed to true here, so this constructor always asks the muxer for two
        // tracks.
        if (audioEnabled && videoEnabled)
            muxer = new Muxer(2, filter);
        else
            muxer = new Muxer(1, filter);

        if (audioEnabled)
            audioEncoder = new AudioEncoder();
        if (videoEnabled)
            videoEncoder = new VideoEncoder();

        muxer.open(destination);
    }


    public MultimediaEncoder(File destination, OutputFilter filter, boolean audioEnabled, boolean videoEnabled) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
        if (this.audioEnabled && this.videoEnabled)
            muxer = new Muxer(2, filter);
        else
            muxer = new Muxer(1, filter);

        if (this.audioEnabled)
            audioEncoder = new AudioEncoder();
        if (this.videoEnabled)
            videoEncoder = new VideoEncoder();

        muxer.open(destination);
    }

    private void configureAudio(int channelCount, int sampleRate, int bitrate) {
        if (audioEnabled)
            audioEncoder.configure(muxer, channelCount, sampleRate, bitrate);
    }

    /**
     * VideoEncoder.startEncoder creates the surface, so this returns null before configureVideo.
     * When video is disabled the encoder is null, and the error is logged instead.
     */
    public Surface getInputSurface() {
        Surface surface = null;
        try {
            surface = videoEncoder.getInputSurface();
        } catch (NullPointerException ex) {
            Log.e(TAG, "failed to create surface, video encoder not initialised");
        }
        return surface;
    }

    public void configureVideo(int width, int height, int bitrate) {
        if (videoEnabled)
            videoEncoder.startEncoder(muxer, width, height, bitrate);
        // Audio is set up only from here, always with 2 channels, 44100 Hz and 96000 bit/s.
        // configureAudio skips this when audio is disabled.
        configureAudio(2, 44100, 96000);
    }

    public void writeAudio(byte[] source, long presentationTimeNs) {
        try {
            audioEncoder.write(source, presentationTimeNs, false);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when video is disabled. It also returns false when the encoder thread is still
     * busy with an earlier drain and this request is not the end of stream.
     */
    public boolean drainVideo(boolean endOfStream) {
        boolean retVal = false;
        if (videoEnabled) {
            try {
                retVal = videoEncoder.requestDrain(endOfStream);
            } catch (NullPointerException ex) {
                Log.w(TAG, "NullPointer exception at 'drainEncoder' EOS:" + endOfStream + ", mVideoEncoder:" + (videoEncoder == null));
            }
        }
        return  retVal;
    }

    public void release() {
        // Video is released first because its release joins the encoder thread, which may still
        // write samples to the muxer. The muxer is released last so it stays usable until then.
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }

        if (audioEnabled) {
            if (audioEncoder != null) {
                audioEncoder.release();
                audioEncoder = null;
            }
        }

        if (muxer != null) {
            muxer.release();
            muxer = null;
        }

        Log.d(TAG, "Encoder resources released");
    }

    public void signalAudioEos() {
        try {
            // A one-byte buffer flagged as end of stream.
            audioEncoder.write(new byte[1], 0L, true);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
