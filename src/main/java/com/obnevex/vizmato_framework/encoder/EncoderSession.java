package com.obnevex.vizmato_framework.encoder;

import android.graphics.SurfaceTexture;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The public face of the framework MovieEncoder: one encoding into one file. It forwards to the
 * encoder (its messages go to the encoder thread) and hears its EncoderCallback: written tells
 * whether the muxer finished the file.
 */
public class EncoderSession implements EncoderCallback {
    private final MovieEncoder encoder;
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Runnable onStart;
    private volatile String writtenPath;

    /**
     * onStart runs on the encoder thread when encoding has started.
     */
    public EncoderSession(TextureRenderer renderer, Runnable onStart) {
        this.onStart = onStart;
        encoder = new MovieEncoder(this, renderer);
    }

    public void prepare(File output) {
        encoder.prepareEncoder(output);
    }

    public void start(EncoderConfig config) {
        encoder.startRecording(config);
    }

    public void applyParameters(HashMap<String, Object> parameters) {
        encoder.post(EncoderHandler.APPLY_PARAMETERS, 0, 0, parameters);
    }

    /**
     * The instant effect (FILTER_ID); 49 and 50 also set the speed of renderVideoFrame.
     */
    public void setEffect(int filterId) {
        encoder.post(EncoderHandler.SET_EFFECT, 0, 0, filterId);
    }

    /**
     * True once the source effect (an animated sticker) has played to its end.
     */
    public boolean isEffectDone() {
        return encoder.isEffectDone();
    }

    /**
     * The frames from now on are drawn with this source effect.
     */
    public void changeEffect(int filterId) {
        encoder.requestFilterChange(filterId);
    }

    public void setTextureId(int textureId) {
        encoder.post(EncoderHandler.UPDATETEXTURE, textureId, 0, null);
    }

    /**
     * The frame drawn onto the texture, at its unscaled time: the encoder updates the texture,
     * then draws it; the first frame of a session also hands the encoder its SurfaceTexture.
     */
    public void queueFrame(SurfaceTexture texture, long timestampUs) {
        encoder.queueFrame(texture, timestampUs);
    }

    /**
     * The audio mode (0 keeps the movie's sound, any other mutes it); no picture overlay.
     */
    public void setAudioMode(int mode) {
        encoder.setAudioFilter(mode, null);
    }

    /**
     * A block of the movie's sound with a second stream (music, may be null) mixed in.
     */
    public void writeAudio(byte[] pcm, long timestampUs, short[] second) {
        encoder.processAudioInto(pcm, timestampUs, second);
    }

    /**
     * Ends both streams: the video end (drain with end of stream) and the audio end.
     */
    public void finish() {
        encoder.requestStart();
        encoder.post(EncoderHandler.ON_VIDEO_FINISHED, 0, 0, null);
    }

    /**
     * Waits until the encoder takes frames and sound; false when it did not within the time.
     */
    public boolean awaitStart(long millis) throws InterruptedException {
        return started.await(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits for the encoder to release; false when it did not within the time.
     */
    public boolean awaitStop(long millis) throws InterruptedException {
        return stopped.await(millis, TimeUnit.MILLISECONDS);
    }

    public String getWrittenPath() {
        return writtenPath;
    }

    @Override
    public boolean isPathAccepted(String filePath) {
        writtenPath = filePath;
        return true;
    }

    @Override
    public void onStarted() {
        if (onStart != null) {
            onStart.run();
        }
        started.countDown();
    }

    @Override
    public void onStopped() {
        stopped.countDown();
    }
}
