/*
 * Draws the stage's output without applying any effect quad, binding an aux texture when one is
 * set. It builds its own simple shader program instead of relying on the base prepare.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.ShaderManager;
import com.obnevex.vizmato.effects.DrawPhase;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;

import java.nio.FloatBuffer;

public class PassThroughFilter extends GlEffect {

	public PassThroughFilter(GlContext context) {
		super(500, context);
	}
	
    /**
     * isPreEffect is ignored. The framebuffer is bound with false, where the overlay filters pass
     * true, and only the stage draws.
     */
    @Override
    public void draw(
        float[] vertexArray, FloatBuffer verticesBuffer,
        int vertexIndex, int stride,
        float[] textureArray, FloatBuffer textureBuffer,
        int textureIndex, int texStride, boolean isPreEffect) {

        final boolean is90or270 = this.rotation == 90 || this.rotation == 270;
        renderer.bindFramebuffer(false, is90or270);

        if (auxTexture > -1) {
            renderer.bindAuxTexture(auxTexture, this.rotation == 90 || this.rotation == 270);
        }

        stage.draw(vertexArray, verticesBuffer, vertexIndex, stride, textureArray, textureBuffer, textureIndex, texStride);

        if (auxTexture > -1)
            renderer.unbindAuxTexture();
    }

    /**
     * Any existing program is released before a new one is built. The flag tells
     * createSimpleProgram whether the stage draws in the PRE_DRAW phase. A NullPointerException or
     * GlException from loading or linking is printed and returns false.
     */
    @Override
    public boolean prepare() {
        boolean result = true;

        if (program != null) {
            release();
        }

        program = ShaderManager.getInstance().createSimpleProgram(effectId, stage.getDrawPhase()  == DrawPhase.PRE_DRAW);

        try {
            stage.loadProgram(false);
            program = GlContext.linkProgram(program);

        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

}
