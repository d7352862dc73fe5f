/*
 * Runs one source's GL pipeline: a flavour GlEffect is drawn with a source Effect set as its
 * stage, and an optional TextureOverlayEffect is drawn over it with a flipped draw matrix. A
 * cookie map supplies the flavour and video-effect ids. Changing the flavour or the source id
 * releases GL programs, rebuilds the chain and lets prepare() decide whether draw does anything.
 * Orientation is an enum whose constants carry mutable flags shared by the whole process, so
 * setters change the current constant and push it to both effects through applyOrientation. While
 * suspended, overlay changes are ignored and no overlay is drawn.
 */
package com.obnevex.vizmato.core;

import android.graphics.Rect;

import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato.effects.DrawPhase;
import com.obnevex.vizmato.effects.TextureOverlayEffect;
import com.obnevex.vizmato.effects.overlay.GlEffect;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class FilterRenderer {

    private static final String TAG = FilterRenderer.class.getSimpleName();
    // Flips texture coordinates vertically (y -> 1 - y).
    private static final float[] FLIP_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f};
    /**
     * While true, setOverlay and setOverlayType return at once and draw skips the overlay pass.
     */
    private boolean suspended = false;
    /**
     * Stays -1 until setTextureId is called; it is handed to the flavour as its aux texture on
     * every draw.
     */
    private int textureId = -1;

    private int sourceId;
    private int flavourId;
    private int videoEffectId;
    /**
     * 200 means no overlay: draw skips the overlay pass for it, and setOverlayType creates no
     * overlay effect for it.
     */
    private int overlayType = 200;

    /**
     * Gates draw. It is set from prepare() after each rebuild and cleared on a GlException, so a
     * failed frame stops drawing until the flavour or the source is rebuilt.
     */
    private volatile boolean needsRender = true;

    private final RenderListener listener;

    private GlContext glHelper;
    private GlEffect videoFilter;
    private com.obnevex.vizmato.effects.Effect currentEffect;
    private Effect currentOverlay;
    private TextureOverlayEffect overlayEffect;
    private Orientation mOrientation;
    private float zoom;
    /**
     * Handed to the flavour's setRotation on each draw.
     */
    private int sourceIndex;

    /**
     * The cookie must map FLAVOUR_ID and FILTER_VIDEO_EFFECT to Integers; a missing key fails on
     * unboxing with NullPointerException, since unlike setFlavour there is no fallback here.
     */
    public FilterRenderer(int sourceId, boolean isExternal, HashMap<String, Object> cookie, RenderListener listener) {
        this.listener = listener;
        this.sourceId = sourceId;
        this.glHelper = new GlContext(isExternal);
        // The constants are shared by the whole process, so flags left by earlier use are cleared
        // on all four before ANGLE_0 is chosen.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);
        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);
        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);
        Orientation.ANGLE_0.setRotationOffset(0);
        Orientation.ANGLE_90.setRotationOffset(0);
        Orientation.ANGLE_180.setRotationOffset(0);
        Orientation.ANGLE_270.setRotationOffset(0);
        mOrientation = Orientation.ANGLE_0;
        zoom = 0.0f;
        flavourId = (Integer) cookie.get("FLAVOUR_ID");
        videoEffectId = (Integer) cookie.get("FILTER_VIDEO_EFFECT");
        videoFilter = FilterFactory.create(flavourId, videoEffectId, glHelper);
        currentEffect = EffectFactory.create(sourceId, glHelper);
        currentEffect.setListener(listener);
        videoFilter.setStage(currentEffect);
        // applyOrientation dereferences both videoFilter and currentEffect, so it runs only once
        // both exist.
        applyOrientation();
        // A false result from prepare() leaves draw doing nothing until the next rebuild.
        needsRender = videoFilter.prepare();
    }

    private void applyOrientation() {
        videoFilter.setAngle(mOrientation);
        currentEffect.setOrientationAndZoom(mOrientation, zoom);
    }

    /**
     * Mutates the shared enum constant, so every holder of that constant sees the offset; then
     * pushes the orientation to both effects again.
     */
    public void setRotationOffset(float mOffset) {
        this.mOrientation.setRotationOffset(mOffset);
        applyOrientation();
    }

    public void setScale(float scale, float ratio) {
        glHelper.setScale(scale, ratio);
    }

    public void setViewport(int w, int h) {
        glHelper.setSize(w, h);
    }

    public void setTextureId(int texture, int viewportW, int viewportH) {
        textureId = texture;
        glHelper.invalidate();
    }

    public void setRegion(int x, int y, int width, int height) {
        glHelper.setSize(width, height);
        glHelper.setOffset(x, y, true);

    }

    /**
     * Traced cases: passing the current overlay while it is inactive, or null while none is set,
     * does nothing. Passing the current overlay while it is active deactivates it and binds it
     * again. Passing a different source deactivates the old one if active, stores the new one and
     * binds it to overlayEffect when that exists.
     */
    public void setOverlay(Effect source) {

        if (suspended) {
            return;
        }
        if (currentOverlay == source) {
            if (currentOverlay == null) {
                return;
            } else if (!currentOverlay.isActive()) {
                return;
            }
        }
        if (currentOverlay != null && currentOverlay.isActive()) {
            currentOverlay.setActive(false);
        }
        if (source != currentOverlay) {
            currentOverlay = source;
        }
        // Without an overlayEffect, which is only made once a non-200 type is set, the source is
        // just stored.
        if (overlayEffect != null) {
            overlayEffect.clearTextureSource();
            overlayEffect.setTextureSource(currentOverlay);
        }
    }



    /**
     * Changes which constant is current; overlayEffect keeps the constant it was given at
     * creation, because applyOrientation updates only the flavour and the source effect.
     */
    public void setOrientation(Orientation orientation, float zoom) {
        this.mOrientation = orientation;
        this.zoom = zoom;
        applyOrientation();
    }

    /**
     * Rebuilds when the flavour id changes, and on every call while the current id is 400.
     * Example: current 12 and cookie 12 gives no rebuild; current 400 and cookie 400 rebuilds.
     */
    public void setFlavour(HashMap<String, Object> cookie) {
        if (flavourId != (Integer) cookie.get("FLAVOUR_ID")
                || flavourId == 400) {
            flavourId = (Integer) cookie.get("FLAVOUR_ID");
            // A missing FILTER_VIDEO_EFFECT falls back to 500, but FLAVOUR_ID must be present or
            // unboxing throws NullPointerException.
            videoEffectId = cookie.get("FILTER_VIDEO_EFFECT") != null ? (Integer) cookie.get("FILTER_VIDEO_EFFECT") : 500;
            needsRender = true;
            // Both old programs are released before the replacement flavour is created and given
            // the same source effect as its stage.
            videoFilter.release();
            currentEffect.releaseProgram();
            videoFilter = null;
            videoFilter = FilterFactory.create(flavourId, videoEffectId, glHelper);
            videoFilter.setStage(currentEffect);
            applyOrientation();
            needsRender = videoFilter.prepare();
        }
    }

    /**
     * The overlay is cleared before the flag is set, because setOverlay and setOverlayType return
     * early once suspended; clearing the flag later restores nothing.
     */
    public void setSuspended(final boolean flag) {
        if (flag) {
            setOverlay(null);
            setOverlayType(200);
        }
        suspended = flag;
    }

    public void draw(final float[] texMatrix, final FloatBuffer texBuffer, int texBufferOffset, int texBufferStride,
                     final float[] drawMatrix, final FloatBuffer drawBuffer, int drawBufferOffset, int drawBufferStride) {
        // Nothing at all is drawn while needsRender is false.
        if (needsRender) {
            try {
                videoFilter.setAuxTexture(textureId, -1, -1);
                videoFilter.setRotation(sourceIndex);
                // The last argument is true only when the source effect draws in the PRE_DRAW
                // phase.
                videoFilter.draw(texMatrix, texBuffer, texBufferOffset, texBufferStride, drawMatrix, drawBuffer, drawBufferOffset, drawBufferStride, currentEffect.getDrawPhase() == DrawPhase.PRE_DRAW);
                if (!suspended) {
                    if (overlayType != 200) {
                        if (overlayEffect != null) {
                            // The overlay pass uses the default texture matrix and FLIP_MATRIX as
                            // its draw matrix, over the caller's buffers.
                            overlayEffect.draw(GlUtils.DEFAULT_MATRIX, texBuffer, texBufferOffset, texBufferStride, FLIP_MATRIX, drawBuffer, drawBufferOffset, drawBufferStride);
                        }
                    }
                }
            } catch (GlException e) {
                // After a GlException drawing stays off until setFlavour or setSourceId rebuilds
                // the chain and prepare() succeeds.
                needsRender = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when currentEffect is null, as it is after release, by catching the
     * NullPointerException.
     */
    public boolean isPostDraw() {
        boolean isPost = false;
        try{
            if (currentEffect.getDrawPhase() == DrawPhase.POST_DRAW) {
                isPost = true;
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return isPost;
    }

    /**
     * Returns true only when the id differs and the chain was rebuilt; passing the same id leaves
     * everything as it is.
     */
    public boolean setSourceId(int sourceId) {
        boolean updated = false;
        if (this.sourceId != sourceId) {
            updated = true;
            needsRender = true;
            this.sourceId = sourceId;
            currentEffect.releaseProgram();
            videoFilter.release();
            // The new source effect gets the listener and the orientation before it becomes the
            // flavour's stage.
            currentEffect = EffectFactory.create(sourceId, glHelper);
            currentEffect.setListener(listener);
            applyOrientation();
            videoFilter.setStage(currentEffect);
            needsRender = videoFilter.prepare();
        }

        return updated;
    }

    /**
     * Gives -1 after release; Effect's own default duration is also -1.
     */
    public long getDuration() {
        return (currentEffect != null) ? currentEffect.getDuration() : -1;
    }

    /**
     * Ignored while suspended or when the type is unchanged. Switching type drops the stored
     * overlay without deactivating it.
     */
    public void setOverlayType(int type) {
        if ((!suspended)&&(overlayType != type)) {
            currentOverlay = null;
            overlayType = type;
            // overlayEffect is made once, on the first non-200 type, and kept when the type goes
            // back to 200, where draw skips it. The cast throws ClassCastException if effect 201
            // is built as any other type.
            if (overlayEffect == null && overlayType != 200) {
                overlayEffect = (TextureOverlayEffect) EffectFactory.create(201, glHelper);
                overlayEffect.setOrientation(mOrientation);
            }
        }
    }

    /**
     * Unlike setViewport, this also calls applySize() after setting the size.
     */
    public void resize(int newWidth, int newHeight) {
        glHelper.setSize(newWidth, newHeight);
        glHelper.applySize();
    }

    /**
     * There is no applyOrientation here, unlike setFrontCamera; Effect instances hold this same
     * constant object, so they read the flag directly.
     */
    public void setInverted(boolean inverted) {
        this.mOrientation.setInverted(inverted);
    }

    public void clearOverlay() {
        setOverlay(null);
        setOverlayType(200);
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    /**
     * Mutates the shared constant, then pushes the orientation to both effects again.
     */
    public void setFrontCamera(boolean val) {
        this.mOrientation.setFrontCamera(val);
        applyOrientation();
    }

    public Rect getDisplayRect() {
        return glHelper.getBounds();
    }

    /**
     * Gives -1 when the GL context throws GlException.
     */
    public int getOutputTexture() {
        int texture = -1;
        try {
            texture = glHelper.getOutputTexture();
        } catch (GlException e) {
            e.printStackTrace();
        }

        return texture;
    }

    public int getFlavourId() {
        return flavourId;
    }

    /**
     * A second call does nothing, since all three fields are nulled.
     */
    public void release() {
        if (currentEffect != null) {
            currentEffect.releaseProgram();
            currentEffect = null;
        }
        if (videoFilter != null) {
            videoFilter.release();
            videoFilter = null;
        }
        if (overlayEffect != null) {
            overlayEffect.releaseProgram();
            overlayEffect = null;
        }
    }
}
