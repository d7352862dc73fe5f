/*
 * Applies a single tmap texture to the stage output. prepare() loads the texture and its uniform
 * location, draw() renders stage and the effect quad in an order set by oesDirty, and release()
 * frees the texture. applyUniforms() only binds the tmap to texture unit 4 with edge clamping.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class FunnyTalksFilter extends GlEffect {
    private int tmapLoc;
    private int tmapTexture;

    FunnyTalksFilter(final GlContext context) {
        // 404 matches the FilterFactory case that builds this class.
        super(404, context);
    }

    /**
     * Reads program.handle, so super.prepare() must have succeeded first.
     */
    private void loadResources() throws GlException {
        tmapTexture = GlUtils.loadTexture(R.drawable.funnytalks_tmap);
        tmapLoc = GlUtils.getUniformLocation(program.handle,"sTextureTM");
    }

    /**
     * Called right after useProgram() in draw(), so the binding applies to this effect's program.
     */
    private void applyUniforms() {
        GlUtils.bindTexture(4, tmapLoc, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride,
                     int vertexCount, float[] oesMatrix, FloatBuffer oesBuffer, int oesStride,
                     int oesCount, boolean oesDirty) {

        // One-time first pass that draws stage into the framebuffer; outside preview the call ends
        // here.
        if (!isPreDraw) {
            isPreDraw = true;
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            if (!renderer.isPreview()) return;
        }

        // oesDirty picks the order. Either stage goes into the framebuffer and then the effect
        // quad is drawn, or the effect quad goes into the framebuffer and then stage is drawn.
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
        // Returns true only if base preparation and loadResources() both succeed; a GlException is
        // printed and yields false.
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
        super.release();
        // Deletion is skipped when the handle is already 0, so a second release() does not delete
        // the texture again.
        if (tmapTexture != 0) {
            GlUtils.deleteTexture(tmapTexture);
            tmapTexture = 0;
        }
    }

}
