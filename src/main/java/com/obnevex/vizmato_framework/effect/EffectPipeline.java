/*
 * Holds one GlFilter chain and one Effect that share a single RenderContext, and rebuilds them
 * when the filter or flavour ids change. The constructor reads FLAVOUR_ID and FILTER_VIDEO_EFFECT
 * from the params and builds the chain through PipelineFactory and the effect through
 * EffectFactory. It then makes the effect the chain's source and stores the result of prepare() as
 * the ready flag. Every rebuild pushes the current orientation to both parts again. A GlException
 * in draw clears ready, and later draws do nothing until changeFilter or reconfigure rebuilds the
 * chain.
 */
package com.obnevex.vizmato_framework.effect;

import com.obnevex.vizmato_framework.effect2.GlFilter;
import com.obnevex.vizmato_framework.effect.overlay.DrawPhase;
import com.obnevex.vizmato_framework.effect.overlay.Effect;
import com.obnevex.vizmato_framework.effect.overlay.TextureLayer;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.catalog.DefaultParams;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class EffectPipeline {
    private static final String TAG = EffectPipeline.class.getSimpleName();
    private final RenderCallback callback;
    /**
     * Set by each rebuild and cleared when a draw throws; draw skips all work while it is false.
     */
    private volatile boolean ready = true;
    private RenderContext transform;
    private int inputTexture;
    private int textureUnit;
    private int filterId;
    private int flavourId;
    private int videoEffectId;
    private Orientation orientation;
    private boolean bypass;
    private boolean paused;
    private Effect effect;
    /**
     * 200 means no overlay layer: draw skips overlayEffect and setOverlayType does not create it
     * while the type equals 200.
     */
    private int overlayType = 200;
    private com.obnevex.multimedia.timeline.Effect overlay;
    private TextureLayer overlayEffect;
    private GlFilter chain;

    public EffectPipeline(int id, boolean external, HashMap<String, Object> mParams, RenderCallback callback) {
        super();
        this.inputTexture = -1;
        this.bypass = false;
        this.paused = false;
        this.callback = callback;

        if (bypass) {
            mParams = DefaultParams.getDefaults();
            id = 0;
        }

        filterId = id;

        this.transform = new RenderContext(external);
        this.orientation = Orientation.ANGLE_0;

        // Both keys must hold Integer values; a missing key unboxes null into an int and throws
        // NullPointerException.
        flavourId = (Integer) mParams.get("FLAVOUR_ID");
        videoEffectId = (Integer) mParams.get("FILTER_VIDEO_EFFECT");

        chain = PipelineFactory.create(flavourId, videoEffectId, transform);

        effect = EffectFactory.create(id, transform);
        effect.setCallback(callback);

        // The effect becomes the chain's source before prepare(), so prepare() runs with it in
        // place.
        chain.setSource(effect);

        applyOrientation();

        // If prepare() returns false the pipeline stays built, but draw does nothing.
        this.ready = chain.prepare();
    }

    private void applyOrientation() {
        chain.setRotation(orientation);
        effect.setOrientation(orientation);
    }

    public void setSize(int w, int h) {
        transform.setSize(w, h);
    }

    public void setSizes(int w, int h, int max_w, int max_h) {
        transform.setSize(max_w, max_h);
        transform.setViewport(w, h, true);
    }

    public void setOverlay(com.obnevex.multimedia.timeline.Effect overlay) {
        // Runs when a different overlay is passed, or when the current one is still active;
        // passing the same active overlay again deactivates it and re-attaches it to the layer.
        if (this.overlay != overlay || (this.overlay != null && this.overlay.isActive())) {
            if (this.overlay != null && this.overlay.isActive()) {

                this.overlay.setActive(false);
            }

            if (overlay != this.overlay) {
                this.overlay = overlay;
            }

            if (this.overlayEffect != null) {
                this.overlayEffect.clearSource();
                this.overlayEffect.setSource(this.overlay);
            }
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        applyOrientation();
    }

    public void reconfigure(HashMap<String, Object> mParams) {
        // Rebuilds when the flavour differs, and always when the current flavour is 400;
        // FILTER_VIDEO_EFFECT falls back to 500 when it is absent.
        if (!bypass && (flavourId != (int) mParams.get("FLAVOUR_ID") || flavourId == 400)) {
            flavourId = (Integer) mParams.get("FLAVOUR_ID");

            int ffid;
            ffid = mParams.get("FILTER_VIDEO_EFFECT") != null ? ((Integer) mParams.get("FILTER_VIDEO_EFFECT")) : 500;
            videoEffectId = ffid;

            ready = true;

            // The old chain is released and the effect unloaded before the new chain takes the
            // same effect object as its source.
            chain.release();
            effect.unload();
            chain = null;

            chain = PipelineFactory.create((Integer) mParams.get("FLAVOUR_ID"), ffid, transform);
            chain.setSource(effect);

            applyOrientation();

            ready = chain.prepare();
        }
    }

    public void draw(float[] matrix, FloatBuffer vertices, int texcoordOffset, int stride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        if (ready) {
            try {
                chain.setFramebuffer(inputTexture, -1, -1);
                chain.setDegrees(textureUnit);
                // The last argument is true when the effect runs in the PRE_DRAW phase.
                chain.draw(matrix, vertices, texcoordOffset, stride, textureMatrix, texels, texelOffset, texelStride, effect.getPassType() == DrawPhase.PRE_DRAW);

                // The overlay layer draws after the chain with the same geometry, only once
                // setOverlayType has chosen a type other than 200.
                if (overlayType != 200 && overlayEffect != null) {
                    overlayEffect.draw(matrix, vertices, texcoordOffset, stride, textureMatrix, texels, texelOffset, texelStride);
                }
            } catch (GlException ignored) {
                // Stops all later draws until changeFilter or reconfigure builds a chain whose
                // prepare() succeeds.
                ready = false;
            }
        }
    }

    public boolean isPostDraw() {
        return effect.getPassType() == DrawPhase.POST_DRAW;
    }

    /**
     * Returns false only when id equals the current filterId; otherwise the effect and chain are
     * rebuilt for the new id.
     */
    public boolean changeFilter(int id) {
        boolean filterChanged = true;

        if (!bypass) {
            if (filterId != id) {
                ready = true;
                filterId = id;

                effect.unload();
                chain.release();

                effect = EffectFactory.create(filterId, transform);
                effect.setCallback(callback);
                // The new effect gets the current orientation before it is attached to the chain
                // and prepared.
                applyOrientation();
                chain.setSource(effect);

                ready = chain.prepare();
            } else {
                filterChanged = false;
            }
        }

        return filterChanged;
    }

    /**
     * Returns -1 when reading the output texture throws GlException.
     */
    public int getTexture() {
        int id = -1;
        try {
            id = transform.getOutputTexture();
        } catch (GlException ignored) {
        }
        return id;
    }

    public void setOverlayType(int type) {
        if (overlayType != type) {
            // A type change drops the current overlay. The layer (effect id 201) is created once,
            // on the first change to a type other than 200, and is kept through later changes.
            overlay = null;
            overlayType = type;

            if (overlayEffect == null && overlayType != 200) {

                overlayEffect = (TextureLayer) EffectFactory.create(201, transform);
                overlayEffect.setOrientation(orientation);
            }
        }
    }

    /**
     * Each part is set to null after it is freed, so a second call frees nothing twice.
     */
    public void release() {
        if (effect != null) {
            effect.unload();
            effect = null;
        }
        if (chain != null) {
            chain.release();
            chain = null;
        }
        if (overlayEffect != null) {
            overlayEffect.unload();
            overlayEffect = null;
        }
    }

    public int getFilterId() {
        return filterId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public int getVideoEffectId() {
        return videoEffectId;
    }
}
