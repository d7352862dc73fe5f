/*
 * Draws the mesh in the POST_DRAW phase with a shadow texture slid across it. Each draw advances
 * overlayOffset on a forFps(30) ticker, computes the transform and applies the program with the
 * mesh's own buffers. It then rebuilds the overlayMatrix field from the offset and orientation,
 * and uploads cValue, the texture and that matrix. The texture is loaded in loadProgram and
 * deleted in releaseProgram, so these calls come in pairs.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class ShadowOverlayFilter extends Effect {

    private final float[] overlayMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] translationMatrix = new float[16];

    private float overlayOffset = 1.0f;
    private final FrameTimer overlayTicker = FrameTimer.forFps(30);

    private int shadowTexture;
    private int valueHandle;
    private int textureHandle;
    private int overlayMatrixHandle;

    ShadowOverlayFilter(GlContext context) {
        super(context, 31,
                18, DrawPhase.POST_DRAW);
    }

    /**
     * Starts from a translation by (-overlayOffset, 0, 0) and turns it by -1.570795 in landscape
     * or 1.570795 otherwise. It then scales by (1/aspect, 2, 1) in landscape or (1, 2/aspect, 1)
     * otherwise, so with aspect 2 in portrait the scale is (1, 1, 1).
     */
    private void updateMatrices() {
        final float[] reference = {
                -overlayOffset, -0.0f, 0.0f
        };

        MatrixUtils.setIdentity(rotationMatrix);
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setTranslation(reference, translationMatrix);

        MatrixUtils.multiply(rotationMatrix, translationMatrix, viewMatrix);

        if (orientation.isLandscape()) {
            MatrixUtils.rotate(viewMatrix, rotationMatrix, -1.570795f);
            MatrixUtils.scale(new float[] { 1.0f / glHelper.getAspectRatio(), 2.0f, 1.0f }, viewMatrix);
        } else {
            MatrixUtils.rotate(viewMatrix, rotationMatrix, 1.570795f);
            MatrixUtils.scale(new float[] { 1.0f, 2.0f / glHelper.getAspectRatio(), 1.0f }, viewMatrix);
        }

        MatrixUtils.multiply(rotationMatrix, viewMatrix, overlayMatrix);
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);

        valueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        overlayMatrixHandle = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        shadowTexture = GlUtils.loadTexture(R.drawable.shadow);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        onPreDraw();
        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vertexStride,
                overlayMatrix, mesh.texCoords, texOffset, texStride);
        // Runs after applyProgram and before bindUniforms so the upload sees this frame's offset.
        // bindUniforms reads the overlayMatrix field, not the draw parameter of the same name,
        // which goes only to applyProgram.
        updateMatrices();

        // Apply uniforms to the shader.
        bindUniforms();

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(shadowTexture);
    }

    @Override
    protected void onPreDraw() {
        if (overlayTicker.hasElapsed()) {
            // Starting at 1.0, eleven ticks reach about -1.64, which wraps to 1.2. From 1.2, the
            // twelfth tick, near -1.68, wraps again.
            overlayOffset -= 0.24f;

            if (overlayOffset <= -1.5f) {
                overlayOffset = 1.2f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueHandle, 0.7f);
        GlUtils.bindTexture(1, textureHandle, shadowTexture, TextureFilter.REPEAT);
        GlUtils.setUniformMatrix(overlayMatrixHandle, 1, false, overlayMatrix, 0);
    }
}
