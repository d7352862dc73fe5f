/*
 * Draws the mesh with two extra overlay matrices, each the caller's overlay matrix rotated about
 * (0.5, 0.5) by a fixed angle: -0.15 for uOverlayMVPMatrix and -0.3 for uOverlayMVPMatrix2. Every
 * draw also adds 0.1 to the inherited rotation before computeTransform, so the main transform
 * turns steadily. The mesh's own vertex and texture buffers go to applyProgram in place of the
 * caller's. rotateAround writes into the shared transformMatrix field, which
 * applyOverlayTransforms uploads after each call.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class OverlayTransformFilter extends Effect {

    private final float[] transformMatrix = new float[16];
    private int firstOverlayHandle;
    private int secondOverlayHandle;

    OverlayTransformFilter(GlContext context) {
        super(context, 25, 19, DrawPhase.PRE_DRAW);
        globalScale = 1.35f;
    }

    private void applyOverlayTransforms(float[] overlayMatrix) {
        // Each result must be uploaded before the next rotateAround call, since both calls
        // overwrite transformMatrix.
        rotateAround(overlayMatrix, -0.15f);
        GlUtils.setUniformMatrix(firstOverlayHandle, 1, false, transformMatrix, 0);

        rotateAround(overlayMatrix, -0.3f);
        GlUtils.setUniformMatrix(secondOverlayHandle, 1, false, transformMatrix, 0);
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);
        onLoad();
    }

    /**
     * Rotates the given matrix around the point (0.5, 0.5) and stores the result in transformMatrix.
     */
    protected void rotateAround(float[] matrix, float rotation) {
        // Chains three products onto a copy of the input: translate by (0.5, 0.5), rotate, then
        // translate by (-0.5, -0.5). Each call allocates three 16-float arrays and two 3-float
        // arrays, so the two calls per draw allocate ten arrays.
        MatrixUtils.copy(matrix, transformMatrix);

        final float[] inverted = new float[16];
        final float[] m = new float[16];

        MatrixUtils.setTranslation(new float[] { 0.5f, 0.5f, 0.0f }, m);

        // Translate the origin to the center of the texture.
        MatrixUtils.copy(transformMatrix, inverted);
        MatrixUtils.multiply(transformMatrix, m, transformMatrix);

        // Apply the rotation transform.
        final float[] rotationMatrix = new float[16];
        MatrixUtils.setRotation(rotation, rotationMatrix);
        MatrixUtils.copy(transformMatrix, inverted);
        MatrixUtils.multiply(inverted, rotationMatrix, transformMatrix);

        // Translate the origin to the old one.
        MatrixUtils.setTranslation(new float[] { -0.5f, -0.5f, 0.0f }, m);
        MatrixUtils.copy(transformMatrix, inverted);
        MatrixUtils.multiply(transformMatrix, m, transformMatrix);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        rotation += 0.1f;
        computeTransform(mvpMatrix);

        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vertexStride,
                overlayMatrix, mesh.texCoords, texOffset, texStride);

        // Apply overlay matrix transformations.
        applyOverlayTransforms(overlayMatrix);

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onLoad() {
        firstOverlayHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        secondOverlayHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix2");
    }
}
