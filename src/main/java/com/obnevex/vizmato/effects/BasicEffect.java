/*
 * Pre-draw effect that draws the caller's vertex and texture buffers through shader 24, using the
 * default mesh only for its indices.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class BasicEffect extends Effect {

    BasicEffect(GlContext glHelper) {
        super(glHelper, 35, 24, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] texMatrix,
                     FloatBuffer texBuffer, int texturePointer, int textureStride,
                     float[] drawMatrix,
                     FloatBuffer drawBuffer, int drawPointer, int drawStride) {
        // The transform is rebuilt on every frame from the incoming texture matrix.
        computeTransform(texMatrix);
        glHelper.applyProgram(
                program,
                mvpMatrix,
                texBuffer, textureStride,
                drawMatrix,
                drawBuffer, drawPointer, drawStride
        );
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }
}
