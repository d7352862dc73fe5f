package com.obnevex.vizmato_framework.processing;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.medialibrary.AudioProcessor2;
import com.obnevex.vizmato.medialibrary.TrackSource;
import com.obnevex.vizmato_framework.callback.EncodingListener;
import com.obnevex.vizmato_framework.catalog.DefaultParams;
import com.obnevex.vizmato_framework.effect.EffectPipeline;
import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.effect.RenderCallback;
import com.obnevex.vizmato_framework.gl.GlUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Processes one movie's frames and sound: frames are drawn through an EffectPipeline (flavour,
 * video effect, instant effect, overlay) into the current EGL surface, and PCM goes through the
 * voice processing (AudioProcessor2) to the EncodingListener. Frame calls need the GL context the
 * processor was made on.
 */
public class MediaProcessor implements TrackSource {
    private static final int OVERLAY_NONE = 200;
    private static final int OVERLAY_LAYER = 201;
    private static final FloatBuffer VERTICES = GlUtils.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private static final FloatBuffer TEXELS = GlUtils.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private final EncodingListener listener;
    private final EffectPipeline pipeline;
    private final AudioProcessor2 audio;
    private int queuedFrames;
    private int renderedFrames;
    private volatile boolean effectComplete;

    /**
     * mode is the instant effect the pipeline starts with, filter the voice filter id (100 none).
     */
    public MediaProcessor(int mode, EncodingListener listener, int filter) {
        this.listener = listener;
        pipeline = new EffectPipeline(mode, true, DefaultParams.getDefaults(), new RenderCallback() {
            @Override
            public void onRender() {
                effectComplete = true;
            }
        });
        audio = new AudioProcessor2(this, FilterRepository.getVoiceFilter(filter));
        audio.start();
    }

    public void setOrientation(Orientation orientation) {
        pipeline.setOrientation(orientation);
    }

    /**
     * A catalogue entry's voice parameters (PITCH_VALUE, APPLY_PITCH, ECHO) for the sound.
     */
    public void applyFilter(HashMap<String, Object> entry) {
        audio.setParams(entry);
    }

    /**
     * The flavour parameters (FLAVOUR_ID, FILTER_VIDEO_EFFECT) for the frames.
     */
    public void setParameters(HashMap<String, Object> parameters) {
        if (parameters != null && parameters.get("FLAVOUR_ID") != null) {
            pipeline.reconfigure(parameters);
        }
    }

    public void setOutputSize(int width, int height) {
        pipeline.setSize(width, height);
    }

    public void drawFrame(int textureId, float[] textureMatrix) {
        drawTransformedFrame(textureId, textureMatrix, GlUtils.DEFAULT_MATRIX);
    }

    /**
     * Draws the external texture with its texture matrix and the vertex transform.
     */
    public void drawTransformedFrame(int textureId, float[] textureMatrix, float[] transform) {
        queuedFrames++;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        pipeline.draw(transform, VERTICES, 0, 8, textureMatrix, TEXELS, 0, 8);
        renderedFrames++;
    }

    /**
     * True while an instant effect (not the pass-through 0) is on the frames and has not reported
     * its end.
     */
    public boolean isFilterEnabled() {
        return pipeline.getFilterId() != 0 && !effectComplete;
    }

    public void setFilter(int effectId) {
        if (pipeline.changeFilter(effectId)) {
            effectComplete = false;
        }
    }

    public void encodeAudio(short[] pcm, long timestampUs, short[] second) {
        audio.process(pcm, timestampUs, second);
    }

    @Override
    public void onAudioProcessed(byte[] pcm, long timestamp) {
        listener.onAudioEncoded(pcm, timestamp, timestamp * 1000);
    }

    /**
     * The frames handed to draw that did not come out drawn.
     */
    public int getPendingFrames() {
        return Math.max(0, queuedFrames - renderedFrames);
    }

    public int getRenderedFrames() {
        return renderedFrames;
    }

    /**
     * An overlay (text, sticker) drawn over the frames; null removes it.
     */
    public void setAudioEffect(Effect overlay) {
        pipeline.setOverlayType(overlay == null ? OVERLAY_NONE : OVERLAY_LAYER);
        pipeline.setOverlay(overlay);
    }

    /**
     * Audio mode 0 plays the movie's own sound; any other mode mutes it.
     */
    public void setAudioMode(int mode) {
        audio.setVolume(mode == 0 ? 100 : 0);
    }

    /**
     * Frees the pipeline and the voice processing. finished tells the listener the stream is
     * complete (onEncodingFinished).
     */
    public void release(boolean finished) {
        pipeline.release();
        audio.release();
        if (finished) {
            listener.onEncodingFinished();
        }
    }
}
