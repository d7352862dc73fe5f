/*
 * Draws the geometry with the incoming buffers and the base transform only, with no extra
 * uniforms. Unlike the PRE_DRAW effects in this package, it is registered with
 * DrawPhase.POST_DRAW.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PassThroughEffect extends Effect {

    PassThroughEffect(
            RenderContext renderer) {
        super(renderer, 8, 6, DrawPhase.POST_DRAW);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vertexBuf,
                     int coordsPerVertex, int vertexStride, float[] texMatrix2,
                     FloatBuffer texBuffer, int texCoordsPerVertex, int texStride) {
        applyTransform(texMatrix);

        renderer.prepareDraw(program, mvpMatrix, vertexBuf,
                vertexStride,
                texMatrix2, texBuffer, texCoordsPerVertex,
                texStride);
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

}
