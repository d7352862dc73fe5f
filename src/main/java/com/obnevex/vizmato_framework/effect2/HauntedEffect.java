/*
 * Renders the effect with id 402. Two overlay textures and a tone-map texture are bound on units
 * 2, 3 and 4, with a fixed overlay opacity of 0.25. Nothing changes between frames, so
 * applyUniforms sends the same bindings and value each time. prepare runs the base prepare, then
 * loads the textures and uniform locations. draw uses them, and release deletes the three textures
 * after the base release. The first draw only draws the source. Later draws either capture the
 * source and draw the effect into the framebuffer (gridMode), or capture the effect and draw the
 * source into the framebuffer.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class HauntedEffect extends GlFilter {

    private int sTexture0Location;
    private int sTexture00Location;
    private int sTextureTmLocation;
    /**
     * Location of the cOverlayOpacity uniform. Only the constant 0.25 is ever written to it.
     */
    private int overlayOpacityLocation;
    private int overlay1Texture;
    private int overlay2Texture;
    private int tmapTexture;

    HauntedEffect(RenderContext renderContext) {
        super(402, renderContext);
    }

    /**
     * Runs only after the base prepare succeeds, since uniform lookups need program.programId. The first
     * failed load aborts the rest.
     */
    private void loadTextures() throws GlException {
        overlay1Texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.HAUNTED1_OVERLAY);
        overlay2Texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.HAUNTED2_OVERLAY);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.HAUNTED_TMAP);

        sTextureTmLocation = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        sTexture0Location = GlUtils.getUniformLocation(program.programId, "sTexture0");
        sTexture00Location = GlUtils.getUniformLocation(program.programId, "sTexture00");
        overlayOpacityLocation = GlUtils.getUniformLocation(program.programId, "cOverlayOpacity");
    }

    /**
     * All three textures use CLAMP_TO_EDGE, so coordinates outside [0, 1] sample the edge texels.
     * Must run between setupDraw and drawElements.
     */
    private void applyUniforms() {
        GlUtils.bindTexture(2, sTexture0Location, overlay1Texture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, sTexture00Location, overlay2Texture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, sTextureTmLocation, tmapTexture, WrapMode.CLAMP_TO_EDGE);
        // The opacity is fixed here. It is the only scalar uniform this filter sends.
        GlUtils.setUniform1f(overlayOpacityLocation, 0.25f);
    }

    @Override
    public void draw(float[] srcMatrix, FloatBuffer srcBuffer, int srcOffset, int srcStride,
                     float[] dstMatrix, FloatBuffer dstBuffer, int dstOffset, int dstStride,
                     boolean gridMode) {
        // The program is not used on this first call. The effect appears from the second call on.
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

        // Grid path: the source is captured first, then the effect is drawn into the framebuffer.
        if (gridMode) {
            pipeline.startCapture(true);
            source.draw(
                    srcMatrix, srcBuffer, srcOffset, srcStride,
                    dstMatrix, dstBuffer, dstOffset, dstStride
            );
            pipeline.endCapture();

            // bind framebuffer
            if (framebuffer > -1) {
                // Binding is skipped when framebuffer is below 0. The flag is true only for 90 and
                // 270 degrees.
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
            // Non-grid path: the effect is drawn inside the capture, and the source is drawn
            // afterwards, inside the framebuffer bind.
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
        // Returns false without loading textures when the base prepare fails. It also returns
        // false if any texture load throws.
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
        // The base release runs before the two overlays and the tone map are deleted.
        super.release();
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
