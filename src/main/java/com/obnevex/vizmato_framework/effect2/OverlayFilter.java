/*
 * Shared base for filters that lay one or two overlay textures and an optional TMAP texture over
 * the source effect. Subclasses pass in the program id and resources. prepare() links the program
 * and calls loadResources(), and each later draw() calls bindTextures() between setupDraw() and
 * drawPrimitives(). CineFilter extends both hooks and calls super first.
 */
package com.obnevex.vizmato_framework.effect2;

import android.opengl.GLES20;

import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

abstract class OverlayFilter extends GlFilter {

    /**
     * Left null by the constructor; a subclass in this package must set it before prepare() for a
     * second overlay to be loaded and bound.
     */
    GlTexture overlay2Resource;
    private final GlTexture overlayResource;
    private final GlTexture tmapResource;
    private int tmapTexture;
    private int tmapLoc;
    private int overlayTexture;
    private int overlayLoc;
    private int overlay2Texture;
    private int overlay2Loc;

    /**
     * -1 marks a texture or location that has not been loaded; release() deletes only ids above 0.
     */
    OverlayFilter(int id, RenderContext renderCtx, GlTexture overlay, GlTexture tmap) {
        super(id, renderCtx);

        tmapTexture = -1;
        overlayTexture = -1;
        overlay2Texture = -1;
        overlayLoc = -1;
        overlay2Loc = -1;
        tmapLoc = -1;
        overlayResource = overlay;
        tmapResource = tmap;
        overlay2Resource = null;
    }

    @Override
    public void draw(float vertex[], FloatBuffer vertex_buf, int coords_per_vertex, int vertexCount, float texCoords[], FloatBuffer tex_buf, int coords_per_tex, int texCoordCount, boolean retreating) {
        // Runs only for sources that are not PRE_DRAW, whose first call just records the source.
        if (!initialized) {
            initialized = true;
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            pipeline.endCapture();
        } else if (retreating) {
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            pipeline.endCapture();
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            // The target is cleared to transparent black before the program draws, so any pixel the
            // draw leaves untouched stays transparent.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            bindTextures();
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        } else {
            pipeline.startCapture(true);
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            bindTextures();
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            pipeline.endCapture();
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
            // Only the non-retreating order checks for a GL error after drawing.
            GlUtils.checkError("Error");
        }
    }

    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                // A GlException while loading textures or locations makes prepare() return false.
                loadResources();
                return true;
            } catch (GlException ignored) {
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        if (overlayTexture > 0)
            GlUtils.deleteTexture(overlayTexture);
        if (overlay2Texture > 0)
            GlUtils.deleteTexture(overlay2Texture);
        if (tmapTexture > 0)
            GlUtils.deleteTexture(tmapTexture);
    }

    /**
     * With no second overlay resource, overlay2Texture reuses the first overlay's id while
     * overlay2Loc stays -1, so bindTextures() skips unit 3. Both the loads and the lookups need
     * the program linked in prepare().
     */
    protected void loadResources() {
        if (overlayResource != null)
            overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), overlayResource);
        if (overlay2Resource != null)
            overlay2Texture = TextureLoader.loadTexture(TextureLoader.getContext(), this.overlay2Resource);
        else
            overlay2Texture = overlayTexture;
        if (tmapResource != null)
            tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), tmapResource);

        if (tmapResource != null)
            tmapLoc = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        if (overlayResource != null)
            overlayLoc = GlUtils.getUniformLocation(program.programId, "sTexture0");
        if (overlay2Resource != null)
            overlay2Loc = GlUtils.getUniformLocation(program.programId, "sTexture00");
    }

    /**
     * Units 2 and 3 take the overlays with LINEAR and unit 4 takes the TMAP texture clamped to
     * edge; each is bound only when its resource was given.
     */
    protected void bindTextures() {
        if (overlayResource != null)
            GlUtils.bindTexture(2, overlayLoc, overlayTexture, WrapMode.LINEAR);
        if (overlay2Resource != null)
            GlUtils.bindTexture(3, overlay2Loc, overlay2Texture, WrapMode.LINEAR);
        if (tmapResource != null)
            GlUtils.bindTexture(4, tmapLoc, tmapTexture, WrapMode.CLAMP_TO_EDGE);
    }
}
