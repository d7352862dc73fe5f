/*
 * Per-source playback unit that pairs a FilterRenderer for drawing frames with an AudioProcessor2
 * for the source's audio, both configured from a filter id. Most setters forward straight to a
 * renderer method of a different name, so the renderer call, not this class's method name, tells
 * what a setter does. Audio passes through mixAudio while audio is enabled, and the processor is
 * rebuilt from the stored filter id when applyParams or setVolumeLevel finds it closed. The
 * instance is the renderer's RenderListener and turns onRenderReady into the end-of-video
 * instant-action event.
 */
package com.obnevex.vizmato.encoder;

import android.graphics.Rect;

import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.core.FilterRenderer;
import com.obnevex.vizmato.core.Orientation;
import com.obnevex.vizmato.core.RenderListener;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.medialibrary.AudioProcessor2;
import com.obnevex.vizmato.medialibrary.TrackSource;
import com.obnevex.vizmato.opengl.GlDrawable;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.ShapeType;

import java.util.HashMap;

public class VideoPlayback implements RenderListener {
    private static final String TAG = VideoPlayback.class.getSimpleName();
    private AudioProcessor2 audioProcessor;
    private final TrackSource source;

    /**
     * volatile so that a change made by setAudioEnabled on one thread is seen by mixAudio on
     * another.
     */
    private volatile boolean audioEnabled;
    private HashMap<String, Object> flavourInfo;
    private PlaybackEventListener listener;
    /**
     * One full-screen rectangle whose vertices and texture coordinates every draw reuses.
     */
    private final GlDrawable drawable = new GlDrawable(ShapeType.FULL_RECTANGLE);
    private FilterRenderer renderer;

    /**
     * Current filter id; it selects the voice filter and is what recreateProcessor rebuilds from
     * after close.
     */
    private int filterId;

    public VideoPlayback(int sourceId, TrackSource source, int filter) {
        // Uses the application's active flavour info and always treats the source as having video.
        flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        this.renderer = new FilterRenderer(sourceId, true, flavourInfo, this);
        this.filterId = filter;

        audioProcessor = new AudioProcessor2(source,
                FilterRepository.getVoiceFilter(filterId));
        this.source = source;
        this.audioEnabled = true;
    }

    public VideoPlayback(int sourceId, TrackSource source, int filter, HashMap<String, Object> info, boolean hasVideo) {
        this.flavourInfo = info;
        this.renderer = new FilterRenderer(sourceId, hasVideo, flavourInfo, this);
        this.filterId = filter;

        // An audio-only source (hasVideo false) passes true as the processor's extra flag.
        audioProcessor = new AudioProcessor2(source,
                FilterRepository.getVoiceFilter(filterId), !hasVideo);
        this.source = source;
        this.audioEnabled = true;
    }

    private void recreateProcessor() {
        // Uses the two-argument constructor, so the audio-only flag from the second constructor is
        // not carried over.
        audioProcessor = new AudioProcessor2(source,
                FilterRepository.getVoiceFilter(filterId));
    }

    public void setOpacity(float opacity) {
        renderer.setRotationOffset(opacity);
    }

    public void setScale(float xScale, float yScale) {
        renderer.setScale(xScale, yScale);
    }

    public void setLayer(int layer) {
        renderer.setSourceIndex(layer);
    }

    public void setPosition(int xPosition, int yPosition) {
        // The renderer's setViewport receives y before x, so the arguments are swapped on the way
        // through.
        renderer.setViewport(yPosition, xPosition);
    }

    public void setColor(int colorValue, int backgroundColor, int color) {
        renderer.setTextureId(colorValue, backgroundColor, color);
    }

    public void setCrop(int xOffset, int yOffset, int width, int height) {
        renderer.setRegion(xOffset, yOffset, width, height);
    }

    public void drawFrame(int texture, float[] transform) {
        // GlUtils.DEFAULT_MATRIX goes in the first matrix slot and the caller's transform in the
        // second.
        renderer.draw(GlUtils.DEFAULT_MATRIX, drawable.getVertexArray(), 0,
                drawable.getVertexCount(), transform, drawable.getTexCoordArray(), texture, drawable.getTexCoordStride());
    }

    public void drawFrameWithMatrix(int texture, float[] matrix, float[] transform) {
        // Here the caller's transform takes the first matrix slot and matrix the second, the
        // reverse of the parameter order.
        renderer.draw(transform, drawable.getVertexArray(), 0,
                drawable.getVertexCount(), matrix, drawable.getTexCoordArray(), texture, drawable.getTexCoordStride());
    }

    public void setSource(Effect effect) {
        renderer.setOverlay(effect);
    }

    public void setListener(PlaybackEventListener ml) {
        listener = ml;
    }

    public void applyEffect(Orientation param) {
        renderer.setOrientation(param, 0f);
    }

    public void applyEffect(Orientation bg, float alpha) {
        renderer.setOrientation(bg, alpha);
    }

    public void setParams(HashMap<String, Object> params) {
        this.flavourInfo = params;
        renderer.setFlavour(params);
    }

    public void setAudioEnabled(boolean isEnabled) {
        audioEnabled = isEnabled;
    }

    public void mixAudio(short[] embedded, long timestamp, short[] video) {
        // Samples are dropped while audio is disabled.
        if (audioEnabled)
            audioProcessor.process(embedded, timestamp, video);
    }

    public boolean isReady() {
        return renderer.isPostDraw();
    }

    public Rect getBounds() {
        return renderer.getDisplayRect();
    }

    public void applyParams(HashMap<String, Object> params) {
        // When close has nulled the processor, a fresh one is built from filterId before the
        // parameters are applied.
        if (audioProcessor != null) {
            audioProcessor.setParams(params);
        } else {
            recreateProcessor();
            audioProcessor.setParams(params);
        }
    }

    public void release(boolean releaseRenderer) {
        // With releaseRenderer false the renderer is only dropped, not released; either way close
        // releases the audio processor. Afterwards, methods that use renderer throw
        // NullPointerException, while getTimestamp returns -1.
        if (renderer != null) {
            if (releaseRenderer) renderer.release();
            renderer = null;
        }
        close();
    }

    public boolean isSupportedEffect(int effect) {
        // Effect codes 50 and 49 map to source id 0; any other value goes to setSourceId
        // unchanged, and its boolean result is returned.
        if (effect == 50 || effect == 49) {
            return renderer.setSourceId(0);
        } else {
            return renderer.setSourceId(effect);
        }
    }

    public void setViewport(int width, int height) {
        renderer.resize(width, height);
    }

    public int getCurrentFrame() {
        return renderer.getOutputTexture();
    }

    public void updateFilter(HashMap<String, Object> inMap) {
        try {
            // Only a changed FILTER_ID updates the processor and the stored id; a missing key
            // throws NullPointerException on unboxing, which is caught and printed, leaving both
            // unchanged.
            if (filterId != (int) inMap.get("FILTER_ID")) {
                audioProcessor.setParams(inMap);
                filterId = (int) inMap.get("FILTER_ID");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setVolumeLevel(int percentage) {
        // As in applyParams, the processor is rebuilt after close before the volume is set.
        if (audioProcessor != null) {
            audioProcessor.setVolume(percentage);
        } else {
            recreateProcessor();
            audioProcessor.setVolume(percentage);
        }
    }

    public void setLooping(boolean flip) {
        renderer.setFrontCamera(flip);
    }

    public long getTimestamp() {
        // Returns -1 once release has dropped the renderer.
        if (renderer != null) {
            return renderer.getDuration();
        } else {
            return -1;
        }
    }

    public void seekTo(int value) {
        this.renderer.setOverlayType(value);
    }

    public void setMuted(boolean muted) {
        renderer.setSuspended(muted);
    }

    public void reset() {
        renderer.clearOverlay();
        // Resets the voice to the parameters for filter id 100 without changing the stored
        // filterId.
        HashMap<String, Object> params = FilterRepository.getVoiceFilter(100);
        audioProcessor.setParams(params);
    }

    public void setPaused(boolean paused) {
        renderer.setInverted(paused);
    }

    public void start() {
        // start and stop need the processor that close sets to null; applyParams and
        // setVolumeLevel rebuild it.
        audioProcessor.start();
    }

    public void stop() {
        audioProcessor.stop();
    }

    public void close() {
        // A second call does nothing, since the processor is nulled after release.
        if (audioProcessor != null) {
            audioProcessor.release();
            audioProcessor = null;
        }
    }

    @Override
    public void onRenderReady() {
        // Ignored when no listener is set.
        if (listener != null)
            listener.onEndOfVideoInstantAction();
    }

    /**
     * The audio counterpart is raised only through this method, not by a renderer callback.
     */
    public void notifyEndOfAudio() {
        if (listener != null) {
            listener.onEndOfAudioInstantAction();
        }
    }

    public int getState() {
        return renderer.getFlavourId();
    }
}
