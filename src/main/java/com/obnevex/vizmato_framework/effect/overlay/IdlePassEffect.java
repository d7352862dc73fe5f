/*
 * Draws the frame in the PRE_DRAW phase with its program and no uniforms or state of its own, in
 * the order transform, prepare buffers, draw. Nothing changes between frames, so every draw looks
 * the same for the same input.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class IdlePassEffect extends Effect {

    IdlePassEffect(RenderContext rc) {
        super(rc, 7, 5, DrawPhase.PRE_DRAW);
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
