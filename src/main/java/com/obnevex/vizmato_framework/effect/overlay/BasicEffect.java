/*
 * Pre-draw effect (effect id 14, shader 12) that draws the caller's vertex and texture buffers
 * through the inherited transform and the default mesh indices, with no extra uniforms.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class BasicEffect extends Effect {
    BasicEffect(RenderContext renderer) {
        super(renderer, 14, 12, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        applyTransform(inputMatrix);
        renderer.prepareDraw(program, mvpMatrix, vertices, coordsStride, textureMatrix, texels, texelOffset, texelStride);
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }
}
