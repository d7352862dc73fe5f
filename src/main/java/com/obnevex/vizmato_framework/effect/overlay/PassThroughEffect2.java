/*
 * Draws the frame in the PRE_DRAW phase using its program with no uniforms or state of its own, in
 * the fixed order transform, prepare buffers, draw. It keeps the base load, so it adds no uniform
 * lookups or textures.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PassThroughEffect2 extends Effect {

    PassThroughEffect2(RenderContext rc) {
        super(rc, 1, 2, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

}
