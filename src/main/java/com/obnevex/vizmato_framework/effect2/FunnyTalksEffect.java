/*
 * Renders the effect with id 404, whose only extra input is a tone-map texture bound to unit 4.
 * prepare builds the program in the base class, then loads the texture and its sampler location.
 * Each draw binds them, and release deletes the texture. The texture binding is the same on every
 * frame, since no state changes between frames. The draw order matches EightMmEffect. The first
 * call only draws the source. gridMode captures the source, then draws the effect into the
 * framebuffer. Otherwise, the effect is drawn inside the capture before the source is drawn into
 * the framebuffer.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class FunnyTalksEffect extends GlFilter {
    /**
     * Location of the sTextureTM sampler. It is valid only after loadTextures has run.
     */
    private int tmapLocation;
    private int tmapTexture;

    FunnyTalksEffect(RenderContext renderContext) {
        super(404, renderContext);
    }

    private void loadTextures() throws GlException {
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.FUNNYTALKS_TMAP);
        // The location comes from program.programId, so this must run after the base prepare has built
        // the program.
        tmapLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
    }

    /**
     * Only unit 4 is set, and nothing varies per frame, so every effect frame sends the same
     * binding. Must run between setupDraw and drawElements.
     */
    private void applyUniforms() {
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, WrapMode.CLAMP_TO_EDGE);
    }

    @Override
    public void draw(float[] srcMatrix, FloatBuffer srcBuffer, int srcOffset, int srcStride,
                     float[] dstMatrix, FloatBuffer dstBuffer, int dstOffset, int dstStride,
                     boolean gridMode) {
        // The first call marks the filter initialized and returns before the program is used, so
        // applyUniforms first runs on the second call.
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
        // when one is set (framebuffer above -1).
        if (gridMode) {
            pipeline.startCapture(true);
            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );
            pipeline.endCapture();

            // bind framebuffer
            if (framebuffer > -1) {
                // Passes true only when degrees is 90 or 270. For example, 180 passes false.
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
            // The effect goes first inside the capture, so the source.draw below runs after
            // endCapture.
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
        // The texture is loaded only after super.prepare succeeds, because the uniform lookup
        // needs program.programId. A GlException from the load makes this return false.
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
        // The base release runs before the tone-map texture is deleted.
        super.release();
        GlUtils.deleteTexture(tmapTexture);
    }

}
