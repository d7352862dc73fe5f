/*
 * Blends two fixed overlay textures and a tmap texture over the stage output at a constant overlay
 * opacity. prepare() loads the three textures and four uniform locations once the base program is
 * ready. Each effect pass in draw() binds them to units 2, 3 and 4 and sets the opacity to 0.25.
 * draw() first fills the framebuffer from stage once, then orders stage and quad rendering by
 * oesDirty. release() deletes the textures and zeroes their handles.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class HauntedFilter extends GlEffect {
    /**
     * Bound to sTexture0 on unit 2; overlay2Texture goes to sTexture00 on unit 3.
     */
    private int overlay1Texture;
    private int overlay2Texture;
    private int opacityLoc;
    private int texture0Loc;
    private int texture00Loc;
    private int tmapTexture;
    private int tmapLoc;

    HauntedFilter(final GlContext context) {
        // 402 is the flavour ID that FilterFactory maps to this class.
        super(402, context);
    }

    /**
     * Needs program.handle, so it is called only after super.prepare() succeeds. A GlException stops
     * it partway.
     */
    private void loadResources() throws GlException {
        overlay1Texture = GlUtils.loadTexture(R.drawable.haunted1_overlay);
        overlay2Texture = GlUtils.loadTexture(R.drawable.haunted2_overlay);
        tmapTexture = GlUtils.loadTexture(R.drawable.haunted_tmap);
        tmapLoc = GlUtils.getUniformLocation(program.handle,"sTextureTM");
        texture0Loc = GlUtils.getUniformLocation(program.handle,"sTexture0");
        texture00Loc = GlUtils.getUniformLocation(program.handle,"sTexture00");
        opacityLoc = GlUtils.getUniformLocation(program.handle,"cOverlayOpacity");
    }

    /**
     * Only meaningful after renderer.useProgram() has selected this effect's program, which draw()
     * does just before calling it.
     */
    private void applyUniforms() {
        GlUtils.bindTexture(2, texture0Loc, overlay1Texture, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, texture00Loc, overlay2Texture, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLoc, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
        // The opacity is a constant, so nothing this method sets changes between frames.
        GlUtils.setUniform1f(opacityLoc, 0.25f);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride,
                     int vertexCount, float[] oesMatrix, FloatBuffer oesBuffer, int oesStride,
                     int oesCount, boolean oesDirty) {
        // On the first call, stage is rendered into the framebuffer once; when not previewing, the
        // method returns before the effect pass.
        if (!isPreDraw) {
            isPreDraw = true;
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            if (!renderer.isPreview()) return;
        }

        // With oesDirty set, stage is refreshed into the framebuffer and the quad is drawn
        // afterwards. Otherwise the quad is rendered into the framebuffer and stage is drawn after
        // unbinding.
        if (oesDirty) {
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(mvpMatrix, vertexBuffer, vertexStride, vertexCount, oesMatrix, oesBuffer, oesStride, oesCount);
            renderer.unbindFramebuffer();
            // Only auxTexture values above -1 are bound here and unbound after the quad.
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
        // A failure in super.prepare() and a GlException from loadResources() both end in false;
        // the exception is only printed.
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
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(tmapTexture);
        // Handles are zeroed after deletion, so the fields no longer hold the IDs of freed
        // textures.
        overlay1Texture = overlay2Texture = tmapTexture = 0;
    }
}
