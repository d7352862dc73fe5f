/*
 * Renders the effect with id 405. An overlay texture is shifted by small random whole-number
 * offsets, and a hasOverlay flag is turned on for one step out of six. Two FrameRateLimiters drive
 * the animation: positionTimer picks new offsets, and frameTimer moves frameIndex through 0 to 5
 * and wraps. updateAnimation is called from applyUniforms, so the animation advances only on calls
 * that draw the effect. The first draw call never does this. prepare, draw and release follow the
 * same sequence as EightMmEffect: base prepare, then texture and uniform loading, per-frame
 * binding, and texture deletion after the base release.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopEffect extends GlFilter {

    /**
     * Created with 20. Each successful tick picks new translateX and translateY values.
     */
    private final FrameRateLimiter positionTimer = FrameRateLimiter.create(20);
    /**
     * Created with the long value 2000L. Each successful tick advances frameIndex by one.
     */
    private final FrameRateLimiter frameTimer = FrameRateLimiter.create(2000L);
    private int hasOverlayLocation;
    private int translateXLocation;
    private int translateYLocation;
    private int sTexture0Location;

    private float translateX;
    private float translateY;
    private int overlayTexture;
    private int tmapTexture;
    private int sTextureTmLocation;

    /**
     * Cycles from 0 to 5. hasOverlay is sent as 1 only when this is 5.
     */
    private int frameIndex = 0;

    HipHopEffect(RenderContext renderContext) {
        super(405, renderContext);
    }

    private void loadTextures() throws GlException {
        overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_HIP_HOP_SHAPES);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.HIPHOP_TMAP);

        hasOverlayLocation = GlUtils.getUniformLocation(program.programId, "hasOverlay");
        translateXLocation = GlUtils.getUniformLocation(program.programId, "translateX");
        translateYLocation = GlUtils.getUniformLocation(program.programId, "translateY");
        sTextureTmLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        sTexture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
    }

    private void applyUniforms() {
        updateAnimation();

        // With the wrap in updateAnimation, the flag is off for indices 0 to 4 and on for 5, which
        // is one frameTimer step in six.
        if (frameIndex == 5) {
            GlUtils.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniform1i(hasOverlayLocation, 0);
        }

        // The offsets are whole numbers stored as floats and are resent unchanged between
        // positionTimer ticks.
        GlUtils.setUniform1f(translateXLocation, translateX);
        GlUtils.setUniform1f(translateYLocation, translateY);
        // The overlay goes on unit 2 and the tone map on unit 4. Units 3 and 5 are not bound by
        // this filter.
        GlUtils.bindTexture(2, sTexture0Location, overlayTexture, WrapMode.LINEAR);
        GlUtils.bindTexture(4, sTextureTmLocation, tmapTexture, WrapMode.CLAMP_TO_EDGE);
    }

    private void updateAnimation() {
        if (positionTimer.tryTick()) {
            Random random = new Random();
            // translateX takes 0, 1 or 2, and translateY takes 0 or 1. For example, nextInt(3)
            // returning 2 stores 2.0f.
            translateX = random.nextInt(3);
            translateY = random.nextInt(2);
        }
        if (frameTimer.tryTick()) {
            // For example, a tick at index 5 gives 6, which is over 5 and resets to 0, so the
            // cycle is 0, 1, 2, 3, 4, 5 and back to 0.
            frameIndex++;
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
    }

    @Override
    public void draw(float[] srcMatrix, FloatBuffer srcBuffer, int srcOffset, int srcStride,
                     float[] dstMatrix, FloatBuffer dstBuffer, int dstOffset, int dstStride,
                     boolean gridMode) {
        // The program is not used on this first call, so neither timer is consulted until the
        // second call.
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

        // Grid path: the source is captured first, then the effect is drawn into the framebuffer
        // when framebuffer is above -1. The flag is true only for 90 or 270 degrees.
        if (gridMode) {
            pipeline.startCapture(true);
            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );
            pipeline.endCapture();

            // bind framebuffer
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, degrees == 90 || degrees == 270);
            }

            pipeline.setupDraw(
                    program, drawParams.vertices, drawParams.texCoords,
                    srcStride, dstStride
            );
            applyUniforms();
            pipeline.drawElements(program, drawParams.indexCount, drawParams.indexBuffer);

            // unbind framebuffer
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        } else {
            // Non-grid path: the effect and its animation update run inside the capture, and the
            // source is drawn afterwards into the framebuffer.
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

    @Override
    public boolean prepare() {
        // Uniform locations need program.programId, so the textures load only after the base prepare
        // succeeds. A load failure makes this return false.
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
        // The base release runs before the overlay and tone-map textures are deleted.
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
