/*
 * Draws the effect geometry with two extra overlay matrices uploaded to the shader. On each draw,
 * rotation grows by 0.1 before the base transform is applied. The incoming texture matrix is then
 * rotated about the point (0.5, 0.5) by two fixed angles, -0.15 and -0.30. The results go to the
 * uniforms uOverlayMVPMatrix and uOverlayMVPMatrix2, whose locations are looked up once in load.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class DualOverlayEffect extends Effect {

    /**
     * Reused scratch result of buildOverlayMatrix, shared by both uploads, so each build must be
     * uploaded before the next build overwrites it.
     */
    private final float[] overlayMatrix = new float[16];
    private int overlayMvpLocation;
    private int overlayMvpLocation2;

    DualOverlayEffect(RenderContext renderer) {
        super(renderer, 25,
                19, DrawPhase.PRE_DRAW);
        scale = 1.35f;
    }

    /**
     * Builds and uploads the two matrices in strict turn: the -0.15 build is sent to the first
     * uniform before the -0.30 build replaces the shared array contents.
     */
    private void applyDualOverlay(float[] transform) {
        buildOverlayMatrix(transform, -0.15f);
        GlUtils.setUniformMatrix(overlayMvpLocation, 1, false, overlayMatrix, 0);
        buildOverlayMatrix(transform, -0.30f);
        GlUtils.setUniformMatrix(overlayMvpLocation2, 1, false, overlayMatrix, 0);
    }

    @Override
    public void load(boolean hasBegun) {
        // Uniform locations are fetched after super.load so they are read from the program the
        // base has set up.
        super.load(hasBegun);
        fetchUniforms();
    }

    /**
     * Produces texMatrix times translate(0.5, 0.5) times rotate(axisExtent) times translate(-0.5,
     * -0.5), which turns the texture space about its centre point (0.5, 0.5) instead of about the
     * origin.
     */
    protected void buildOverlayMatrix(float[] texMatrix,
                                      float axisExtent) {
        MatrixUtils.copy(texMatrix, overlayMatrix);
        float[] tmp = new float[16];

        float[] translateMatrix = new float[16];
        MatrixUtils.setTranslation(new float[]{
                0.5f, 0.5f, 0.0f}, translateMatrix);
        MatrixUtils.copy(overlayMatrix, tmp);
        MatrixUtils.multiply(overlayMatrix, translateMatrix, overlayMatrix);

        // to rotate the overlay
        float[] rotateMatrix = new float[16];
        MatrixUtils.setRotation(axisExtent, rotateMatrix);
        MatrixUtils.copy(overlayMatrix, tmp);
        MatrixUtils.multiply(tmp, rotateMatrix, overlayMatrix);

        MatrixUtils.setTranslation(new float[]{
                -0.5f, -0.5f, 0.0f
        }, translateMatrix);
        MatrixUtils.copy(overlayMatrix, tmp);
        MatrixUtils.multiply(overlayMatrix, translateMatrix, overlayMatrix);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {
        // The angle grows by 0.1 every draw with no wrap, so the spin speed is tied to how often
        // draw is called.
        rotation += 0.1f;
        applyTransform(texMatrix);

        // Uses the effect's own geometry buffers instead of the vBuf and texBuffer passed in.
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, vertexStride,
                texMatrix2, geometry.texCoords, texCoordsPerVertex,
                texStride);
        // Uploaded after prepareDraw and before drawElements, so both overlay matrices are in
        // place for this draw call.
        applyDualOverlay(texMatrix2);
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    protected void fetchUniforms() {

        overlayMvpLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        overlayMvpLocation2 = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix2");
    }

}
