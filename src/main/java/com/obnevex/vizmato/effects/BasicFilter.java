/*
 * Draws the mesh with its shader program and keeps no state of its own. draw runs computeTransform
 * on the caller's matrix, hands the inherited this.mvpMatrix and the caller's buffers to
 * applyProgram, then draws the mesh's vertex range.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class BasicFilter extends Effect {

    BasicFilter(GlContext context) {
        super(context, 14, 12, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride,
                overlayMatrix, texCoordBuffer, texOffset, texStride);

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }
}
