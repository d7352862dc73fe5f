/*
 * Draws the geometry with a fixed 4×4 colour matrix sent to the uniform colorMatrix when the
 * program provides it. load records whether the uniform lookup succeeded, and draw uploads the
 * matrix only in that case.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import android.opengl.GLException;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class GrayscaleEffect extends Effect {

    /**
     * Each of the first three groups of four holds the weights 0.299, 0.587 and 0.114, scaled by
     * 1.2, 1.0 and 0.8; for example, 0.299 × 1.2 = 0.3588. The last group is 0, 0, 0, 1.
     */
    private static final float[] GRAYSCALE_MATRIX = {0.3588f, 0.7044f, 0.1368f, 0.0f, 0.2990f, 0.5870f, 0.1140f, 0.0f, 0.2392f, 0.4696f, 0.0912f, 0.0f, 0f, 0f, 0f, 1f};

    private int colorMatrixLocation;
    private boolean hasColorMatrix;

    GrayscaleEffect(RenderContext renderer) {
        super(renderer, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);
        // If the lookup throws GLException, hasColorMatrix is set to false, and draw then skips
        // the upload instead of failing.
        try {
            colorMatrixLocation = GlUtils.getUniformLocation(program.programId, "colorMatrix");
            hasColorMatrix = true;
        } catch (GLException ex) {
            hasColorMatrix = false;
        }
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {
        applyTransform(texMatrix);
        renderer.prepareDraw(program, mvpMatrix, vBuf, vertexStride,
                texMatrix2, texBuffer, texCoordsPerVertex,
                texStride);
        if(hasColorMatrix) GlUtils.setUniformMatrix(colorMatrixLocation, 1, false, GRAYSCALE_MATRIX, 0);
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

}
