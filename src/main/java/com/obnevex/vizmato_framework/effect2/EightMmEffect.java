/*
 * Renders the effect with id 403. Its program samples a randomly rotated noise texture, one of
 * three overlay textures chosen at random, a vignette texture and a tone-map texture. prepare
 * builds the program through the base class, then loads the six textures and the uniform
 * locations. draw sends them on each frame, and release deletes the textures. The random values
 * change only when noiseTimer grants a tick, so frames between ticks resend the same values. The
 * first draw call only draws the source. Later calls either draw the source in a capture and then
 * the effect into the framebuffer (gridMode), or draw the effect in a capture and then the source
 * into the framebuffer.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class EightMmEffect extends GlFilter {

    /**
     * Created with 10. Only a successful tryTick re-randomizes the noise matrix, offsets, index
     * and opacity.
     */
    private final FrameRateLimiter noiseTimer = FrameRateLimiter.create(10);
    /**
     * Sent as noiseOverlayMatrix. It holds zeros until the first successful tick fills it.
     */
    private final float[] overlayMatrix = new float[16];
    private final Random random = new Random();
    /**
     * The three overlay textures. noiseIndex (0 to 2) selects which one is bound to unit 2.
     */
    private final int[] overlayTextures = new int[3];
    private final float[] overlayTransform = new float[16];
    private final float[] baseTransform = new float[16];
    private int texture0Location;
    private int overlay1MatrixLocation;
    private int noiseTexture;
    private int noiseTextureLocation;
    private int noiseOverlayMatrixLocation;
    private int noiseOpacityLocation;
    /**
     * Random value in [0, 0.5), set on each timer tick.
     */
    private float noiseOpacity;
    /**
     * Random value 0, 1 or 2. It is both an array index into overlayTextures and a uniform value.
     */
    private int noiseIndex;
    private int noiseIndexLocation;
    /**
     * noiseOffsetH and noiseOffsetV each lie in [-1, 1) and are sent as cValueH and cValueV.
     */
    private float noiseOffsetH;
    private float noiseOffsetV;
    private int cValueHLocation;
    private int cValueVLocation;
    private int vignetteTexture;
    private int texture00Location;
    private int tmapTexture;
    private int textureTmLocation;

    EightMmEffect(RenderContext renderContext) {
        super(403, renderContext);
    }

    /**
     * Needs program.programId, so it runs only after the base prepare succeeds. The first
     * GlException stops the remaining loads, so texture fields after the failing one keep their
     * earlier values.
     */
    private void loadTextures() throws GlException {
        // The noise layer reuses the METAL_CHAPLIN_NOISE asset.
        noiseTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_NOISE);
        overlayTextures[0] = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_8MM_OVERLAY1);
        overlayTextures[1] = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_8MM_OVERLAY2);
        overlayTextures[2] = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_8MM_OVERLAY3);
        vignetteTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_8MM_VIGNETTE);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.EIGHTMM_TMAP);

        textureTmLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        noiseTextureLocation = GlUtils.getUniformLocation(program.programId, "noiseTexture");
        noiseOpacityLocation = GlUtils.getUniformLocation(program.programId, "noiseOpacity");
        noiseOverlayMatrixLocation = GlUtils.getUniformLocation(program.programId, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtils.getUniformLocation(program.programId, "noiseIndex");
        cValueHLocation = GlUtils.getUniformLocation(program.programId, "cValueH");
        cValueVLocation = GlUtils.getUniformLocation(program.programId, "cValueV");
        texture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(program.programId, "sTexture00");
        overlay1MatrixLocation = GlUtils.getUniformLocation(program.programId, "uOverlay1TextureMatrix");
    }

    /**
     * Called between setupDraw and drawElements in both draw paths. It refreshes the random values
     * first, so the matrix and scalars sent below all come from the same tick.
     */
    private void applyUniforms() {
        updateRandomOverlay();
        GlUtils.setUniformMatrix(noiseOverlayMatrixLocation, 1, false, overlayMatrix, 0);

        // Texture units 2 to 5 are used: 5 for noise, 2 for the chosen overlay, 3 for the vignette
        // and 4 for the tone map.
        GlUtils.bindTexture(5, noiseTextureLocation, noiseTexture, WrapMode.LINEAR);
        // The bound overlay follows noiseIndex, so it changes only when the timer ticks.
        GlUtils.bindTexture(2, texture0Location, overlayTextures[noiseIndex], WrapMode.REPEAT);
        GlUtils.bindTexture(3, texture00Location, vignetteTexture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, textureTmLocation, tmapTexture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
        GlUtils.setUniform1i(noiseIndexLocation, noiseIndex);
        GlUtils.setUniform1f(cValueHLocation, noiseOffsetH);
        GlUtils.setUniform1f(cValueVLocation, noiseOffsetV);

        // Both matrices are reset on every call, so the rotate result does not depend on matrices
        // left from the previous frame.
        MatrixUtils.setIdentity(baseTransform);
        MatrixUtils.setIdentity(overlayTransform);
        MatrixUtils.rotate(baseTransform, overlayTransform, rotation.getRadians());
        // The uOverlay1TextureMatrix value follows the filter's current rotation rather than the
        // random noise angle.
        GlUtils.setUniformMatrix(overlay1MatrixLocation, 1, false, overlayTransform, 0);
    }

    private void updateRandomOverlay() {
        if (noiseTimer.tryTick()) {
            // random rotation of the noise overlay
            MatrixUtils.setIdentity(overlayMatrix);
            // The angle is a whole number of degrees from 0 to 359, converted to radians. For
            // example, nextInt gives 90, and 90 * π / 180 ≈ 1.571.
            MatrixUtils.setRotation((float) (random.nextInt(360) * Math.PI / 180), overlayMatrix);

            // nextFloat is in [0, 1), and x * 2 - 1 maps it to [-1, 1). For example, 0.75 becomes
            // 0.5.
            noiseOffsetH = (random.nextFloat() * 2) - 1;
            noiseOffsetV = (random.nextFloat() * 2) - 1;
            noiseIndex = random.nextInt(3);

            // Halving nextFloat gives [0, 0.5). For example, 0.6 becomes 0.3.
            noiseOpacity = random.nextFloat() / 2;
        }
    }

    @Override
    public void draw(float[] srcMatrix, FloatBuffer srcBuffer, int srcOffset, int srcStride,
                     float[] dstMatrix, FloatBuffer dstBuffer, int dstOffset, int dstStride,
                     boolean gridMode) {
        // The effect program is not used on this first call, so applyUniforms and the noise timer
        // are first reached on the second call.
        if (!initialized) {
            initialized = true;

            // first frame: draw the source only
            pipeline.startCapture(true);
            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );
            pipeline.endCapture();
            return;
        }

        // Grid path: the source goes into the capture first, and the effect is then drawn into the
        // framebuffer.
        if (gridMode) {
            pipeline.startCapture(true);
            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );
            pipeline.endCapture();

            // bind framebuffer
            if (framebuffer > -1) {
                // The flag is true only for 90 and 270. Values such as 0 and 180 pass false.
                // Binding is skipped when framebuffer is below 0.
                pipeline.bindFramebuffer(framebuffer, degrees == 90 || degrees == 270);
            }

            pipeline.setupDraw(
                    program, drawParams.vertices, drawParams.texCoords,
                    srcStride, dstStride
            );
            // Must sit between setupDraw and drawElements so the uniforms and textures are in
            // place for this draw call.
            applyUniforms();
            pipeline.drawElements(program, drawParams.indexCount, drawParams.indexBuffer);

            // unbind framebuffer
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        } else {
            // Non-grid path, in the reverse order of the grid path: the effect is drawn inside the
            // capture, and the source is drawn afterwards into the framebuffer.
            pipeline.startCapture(true);

            // draw the effect
            pipeline.setupDraw(
                    program, drawParams.vertices, drawParams.texCoords,
                    srcStride, dstStride
            );
            applyUniforms();
            pipeline.drawElements(program, drawParams.indexCount, drawParams.indexBuffer);
            pipeline.endCapture();

            // bind framebuffer
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, degrees == 90 || degrees == 270);
            }

            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );

            // unbind framebuffer
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        }
    }

    /**
     * Textures and uniform locations are loaded only after the base prepare succeeds, because the
     * lookups need program.programId. A GlException from any load makes this return false.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                loadTextures();
                return true;
            } catch (GlException ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void release() {
        // The base release runs first. The six textures are then deleted, with
        // deleteTextures(overlayTextures, 0, 3) covering the whole array.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTextures(overlayTextures, 0, 3);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
