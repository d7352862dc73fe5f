/*
 * Renders an effect that draws the stage output into a framebuffer and draws a quad with its own
 * shader program, which samples a noise texture, one of three overlay textures, a vignette texture
 * and a tmap texture. prepare() loads those textures and uniform locations once the base program
 * exists. Each effect pass in draw() calls applyUniforms(), which first lets updateNoise() re-roll
 * the noise rotation, offsets, overlay choice and opacity when frameTimer elapses. release()
 * deletes the textures and zeroes their handles.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;
import java.util.Random;

class EightMmFilter extends GlEffect {
    /**
     * Shared across frames; updateNoise() draws every random value from this one generator.
     */
    private final Random random = new Random();
    private int texture0Loc;
    private float offsetH;
    private float offsetV;
    /**
     * Always 0, 1 or 2: it indexes overlayTextures and is also sent as the noiseIndex uniform.
     */
    private int overlayIndex;
    /**
     * Kept in [0, 0.5) by updateNoise().
     */
    private float noiseOpacity;
    private int texture00Loc;
    private int tmapLoc;
    private int noiseIndexLoc;
    private int offsetHLoc;
    private int offsetVLoc;
    /**
     * A 4x4 matrix in 16 floats, rebuilt as a random rotation by updateNoise() and uploaded on
     * every applyUniforms().
     */
    private final float[] noiseMatrix = new float[16];
    private int noiseMatrixLoc;
    private int noiseOpacityLoc;
    private int noiseTextureLoc;
    /**
     * Handles for the three overlay images; overlayIndex picks the one that is bound.
     */
    private final int overlayTextures[] = new int[3];
    private int noiseTexture;
    private int vignetteTexture;
    private int tmapTexture;
    private int overlayMatrixLoc;
    /**
     * Scratch matrices, reset to identity on every applyUniforms() before the angle rotation is
     * applied.
     */
    private final float overlayMatrix[] = new float[16];
    private final float transformMatrix[] = new float[16];
    /**
     * Gates updateNoise(): random values change only when this timer reports elapsed, and
     * otherwise the previous values are sent again.
     */
    private final FrameTimer frameTimer = FrameTimer.forFps(10);

    EightMmFilter(final GlContext context) {
        // 403 is the flavour ID that FilterFactory maps to this class.
        super(403, context);
    }

    /**
     * Reads program.handle, so it may run only after super.prepare() has succeeded. The first
     * GlException stops loading and goes to the caller.
     */
    private void loadResources() throws GlException {
        noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlUtils.loadTexture(R.drawable.metal_8mm_vignette);
        tmapTexture = GlUtils.loadTexture(R.drawable.eightmm_tmap);
        tmapLoc = GlUtils.getUniformLocation(program.handle,"sTextureTM");
        noiseTextureLoc = GlUtils.getUniformLocation(program.handle,"noiseTexture");
        noiseOpacityLoc = GlUtils.getUniformLocation(program.handle,"noiseOpacity");
        noiseMatrixLoc = GlUtils.getUniformLocation(program.handle,"noiseOverlayMatrix");
        noiseIndexLoc = GlUtils.getUniformLocation(program.handle,"noiseIndex");
        offsetHLoc = GlUtils.getUniformLocation(program.handle,"cValueH");
        offsetVLoc = GlUtils.getUniformLocation(program.handle,"cValueV");
        texture0Loc = GlUtils.getUniformLocation(program.handle,"sTexture0");
        texture00Loc = GlUtils.getUniformLocation(program.handle,"sTexture00");
        overlayMatrixLoc = GlUtils.getUniformLocation(program.handle,"uOverlay1TextureMatrix");
    }

    /**
     * draw() calls this right after renderer.useProgram(), so the uniforms set here apply to this
     * effect's program. Texture units are 2 for the overlay, 3 for the vignette, 4 for the tmap
     * and 5 for the noise.
     */
    private void applyUniforms() {
        updateNoise();
        GlUtils.setUniformMatrix(noiseMatrixLoc, 1, false, noiseMatrix, 0);
        GlUtils.bindTexture(5, noiseTextureLoc, noiseTexture, TextureFilter.LINEAR);
        // The overlay uses REPEAT wrapping, while the vignette and tmap are clamped to the edge.
        GlUtils.bindTexture(2, texture0Loc, overlayTextures[overlayIndex], TextureFilter.REPEAT);
        GlUtils.bindTexture(3, texture00Loc, vignetteTexture, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLoc, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.setUniform1f(noiseOpacityLoc, noiseOpacity);
        GlUtils.setUniform1i(noiseIndexLoc, overlayIndex);
        GlUtils.setUniform1f(offsetHLoc, offsetH);
        GlUtils.setUniform1f(offsetVLoc, offsetV);
        // Both matrices are reset each call, so the overlay matrix reflects only the current angle
        // and not earlier frames.
        MatrixUtils.setIdentity(transformMatrix);
        MatrixUtils.setIdentity(overlayMatrix);
        MatrixUtils.rotate(transformMatrix, overlayMatrix, angle.getAngleRadians());
        GlUtils.setUniformMatrix(overlayMatrixLoc, 1, false, overlayMatrix, 0);
    }

    // Re-randomizes noise rotation, offsets, overlay and opacity at the timer's rate.
    private void updateNoise() {
        if (frameTimer.hasElapsed()) {
            MatrixUtils.setIdentity(noiseMatrix);
            // A whole-degree angle from 0 to 359 is converted to radians; for example, 90 gives 90
            // * PI / 180 ≈ 1.5708.
            MatrixUtils.setRotation((float)(random.nextInt(360) * Math.PI / 180), noiseMatrix);
            // nextFloat() is in [0, 1), so each offset lands in [-1, 1); for example, 0.25 maps to
            // 0.25 * 2 - 1 = -0.5.
            offsetH = random.nextFloat() * 2 - 1;
            offsetV = random.nextFloat() * 2 - 1;
            overlayIndex = random.nextInt(3);
            // Halving keeps the opacity in [0, 0.5).
            noiseOpacity = random.nextFloat() / 2;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride,
        int vertexCount, float[] oesMatrix, FloatBuffer oesBuffer, int oesStride,
        int oesCount, boolean oesDirty) {
        // First call only: the framebuffer is filled from stage once. Outside preview the call
        // stops there; in preview it goes on to the regular pass below.
        if (!isPreDraw) {
            isPreDraw = true;
            // The second argument is true only for quarter-turn rotations (90 or 270).
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            if (!renderer.isPreview()) {
                return;
            }
        }

        // When oesDirty is set, stage is drawn into the framebuffer first and the effect quad is
        // drawn after unbinding. Otherwise the effect quad goes into the framebuffer and stage is
        // drawn afterwards.
        if (oesDirty) {
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            // An auxTexture of -1 or below means there is nothing to bind or unbind.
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
        // Returns true only when base setup and every load succeed; a GlException is printed and
        // reported as false.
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
        // The base release runs first, then the textures this class loaded are deleted. Zeroing
        // the handles afterwards leaves no stale texture IDs in the fields.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTextures(overlayTextures, 0, 3);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
        overlayTextures[0] = overlayTextures[1] = overlayTextures[2] = 0;
        noiseTexture = vignetteTexture = tmapTexture = 0;
    }
}
