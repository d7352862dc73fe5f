/*
 * Shifts the stage output and periodically adds a shapes overlay, driven by two timers. shiftTimer
 * re-rolls integer shift values, and frameTimer advances a six-step cycle whose last step turns
 * the overlay on. draw() calls applyUniforms(), which updates that state through updateState(),
 * uploads hasOverlay and the shifts, and binds the shapes and tmap textures. prepare() loads the
 * textures and uniform locations once the base program is ready, and release() frees the textures.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopFilter extends GlEffect {
    /**
     * Gates new random shift values in updateState().
     */
    private final FrameTimer shiftTimer = FrameTimer.forFps(20);
    /**
     * Each time this timer elapses, frameIndex moves one step through 0 to 5.
     */
    private final FrameTimer frameTimer = FrameTimer.forIntervalMillis(2000L);
    private float shiftX;
    private float shiftY;
    /**
     * Cycles through 0, 1, 2, 3, 4, 5 and back to 0. Starting at 0, five advances are needed
     * before the overlay first appears.
     */
    private int frameIndex = 0;
    private int tmapLoc;
    private int texture0Loc;
    private int hasOverlayLoc;
    private int translateYLoc;
    private int translateXLoc;
    private int shapesTexture;
    private int tmapTexture;

    HipHopFilter(final GlContext context) {
        // 405 is the FilterFactory flavour ID for this class.
        super(405, context);
    }

    /**
     * Reads program.handle, so it runs only after super.prepare() succeeds; the first GlException
     * stops the remaining loads.
     */
    private void loadResources() throws GlException {
        shapesTexture = GlUtils.loadTexture(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlUtils.loadTexture(R.drawable.hiphop_tmap);
        hasOverlayLoc = GlUtils.getUniformLocation(program.handle,"hasOverlay");
        translateXLoc = GlUtils.getUniformLocation(program.handle,"translateX");
        translateYLoc = GlUtils.getUniformLocation(program.handle,"translateY");
        tmapLoc = GlUtils.getUniformLocation(program.handle,"sTextureTM");
        texture0Loc = GlUtils.getUniformLocation(program.handle,"sTexture0");
    }

    private void applyUniforms() {
        updateState();
        // The shapes overlay is shown only on the last step of the cycle.
        if (frameIndex == 5) {
            GlUtils.setUniform1i(hasOverlayLoc, 1);
        } else {
            GlUtils.setUniform1i(hasOverlayLoc, 0);
        }
        GlUtils.setUniform1f(translateXLoc, shiftX);
        GlUtils.setUniform1f(translateYLoc, shiftY);
        // The shapes texture uses linear filtering on unit 2, and the tmap is clamped on unit 4.
        GlUtils.bindTexture(2, texture0Loc, shapesTexture, TextureFilter.LINEAR);
        GlUtils.bindTexture(4, tmapLoc, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
    }

    private void updateState() {
        if (shiftTimer.hasElapsed()) {
            // A new Random is made for each update. shiftX becomes 0, 1 or 2 and shiftY becomes 0
            // or 1, stored as floats for the uniforms.
            Random random = new Random();
            shiftX = random.nextInt(3);
            shiftY = random.nextInt(2);
        }
        if (frameTimer.hasElapsed()) {
            this.frameIndex++;
            // Wraps after the last step: 5 increments to 6, which resets to 0, giving six steps
            // per cycle.
            if (frameIndex > 5) frameIndex = 0;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride,
                     int vertexCount, float[] oesMatrix, FloatBuffer oesBuffer, int oesStride,
                     int oesCount, boolean oesDirty) {
        // One-time first pass that fills the framebuffer from stage; calls outside preview return
        // after it.
        if (!isPreDraw) {
            isPreDraw = true;
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            if (!renderer.isPreview()) return;
        }

        // oesDirty decides whether stage or the effect quad goes into the framebuffer first.
        if (oesDirty) {
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            if (auxTexture > -1) renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexStride, oesStride);
            applyUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            if (auxTexture > -1) renderer.unbindAuxTexture();
        } else {
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexStride, oesStride);
            applyUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            renderer.unbindFramebuffer();
            if (auxTexture > -1) renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            if (auxTexture > -1) renderer.unbindAuxTexture();
        }
    }

    @Override
    public boolean prepare() {
        // Returns true only when base setup and all resource loading succeed; a GlException is
        // printed and gives false.
        if (super.prepare()) {
            try {
                loadResources();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        // The base release runs first, then this effect's two textures are deleted and their
        // handles zeroed.
        super.release();
        GlUtils.deleteTexture(shapesTexture);
        GlUtils.deleteTexture(tmapTexture);
        shapesTexture = tmapTexture = 0;
    }

}
