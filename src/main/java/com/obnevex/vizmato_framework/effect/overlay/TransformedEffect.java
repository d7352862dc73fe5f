/*
 * Pre-draw effect (effect id 0, shader 1) that draws the caller's buffers. With scale 1 and no
 * translation or rotation, applyTransform passes inputMatrix through unchanged.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class TransformedEffect extends Effect {
    TransformedEffect(RenderContext renderer) {
        super(renderer, 0, 1, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        applyTransform(inputMatrix);
        renderer.prepareDraw(program, mvpMatrix, vertices, coordsStride, textureMatrix, texels, texelOffset, texelStride);
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }
}
