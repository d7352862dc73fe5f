/*
 * Draws the mesh in the POST_DRAW phase and sets an integer invert uniform to 1 when
 * orientation.getFrontCamera() is true, else 0. The location is looked up in loadProgram, which
 * must run before draw. bindUniforms runs after applyProgram.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class InvertFilter extends Effect {

    private int invertHandle;

    InvertFilter(GlContext context) {
        super(context, 8, 6, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);
        invertHandle = GlUtils.getUniformLocation(program.handle, "invert");
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride,
                overlayMatrix, texCoordBuffer, texOffset, texStride);

        // Apply uniforms to the shader.
        bindUniforms();

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void bindUniforms() {
        // Base uniforms are set first. The invert flag is then read fresh on every draw, so a
        // change in getFrontCamera shows on the next draw.
        super.bindUniforms();
        boolean invert = orientation.getFrontCamera();
        GlUtils.setUniform1i(invertHandle, invert ? 1 : 0);
    }
}
