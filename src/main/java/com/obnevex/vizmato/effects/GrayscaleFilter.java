/*
 * Draws the mesh while uploading a fixed 4x4 colorMatrix uniform, but only if loadProgram found
 * that uniform. The lookup runs once per program load. draw computes the transform, applies the
 * program, sets the matrix when supported and draws.
 */
package com.obnevex.vizmato.effects;

import android.opengl.GLException;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class GrayscaleFilter extends Effect {

    /**
     * Its last row and last column are both 0,0,0,1, so the fourth component passes through
     * unchanged and does not mix into the first three.
     */
    private static final float[] grayscaleMatrix = {
        0.3588f, 0.7044f, 0.1368f, 0.0f,
        0.2990f, 0.5870f, 0.1140f, 0.0f,
        0.2392f, 0.4696f, 0.0912f, 0.0f,
        0.0000f, 0.0000f, 0.0000f, 1.0f
    };

    private int matrixHandle;
    private boolean matrixSupported;

    GrayscaleFilter(GlContext context) {
        super(context, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);

        try {
            matrixHandle = GlUtils.getUniformLocation(program.handle, "colorMatrix");
            matrixSupported = true;
        } catch (GLException e) {
            matrixSupported = false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride,
                overlayMatrix, texCoordBuffer, texOffset, texStride);

        // Set the matrix.
        if (matrixSupported) {
            GlUtils.setUniformMatrix(matrixHandle, 1, false, grayscaleMatrix, 0);
        }

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }
}
