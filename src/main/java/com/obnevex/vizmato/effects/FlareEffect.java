/*
 * Draws a flare texture over the frame in the post-draw phase and slides it across the frame over
 * time. Each draw first advances a shared offset when the ticker fires. It then builds the
 * effect's own transform and binds the program on the effect's mesh. Last, it sets the uniforms,
 * rebuilding the overlay matrix from the current offset and orientation.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class FlareEffect extends Effect {

    private int valueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int textureHandle;

    private final float[] mvpMatrix4 = new float[16];
    private final float[] scratchMatrix = new float[16];

    /**
     * Horizontal shift of the overlay, kept in roughly [-1.5, 1.5] by onPreDraw and read by
     * updateTransform.
     */
    private float offset = 0;

    private final FrameTimer ticker = FrameTimer.forFps(20);

    FlareEffect(GlContext glHelper) {
        super(glHelper, 40, 29, DrawPhase.POST_DRAW);
    }

    // Moves the flare overlay along the frame according to the current offset.
    private void updateTransform() {
        final float[] rotateMat = new float[16];
        final float[] translateMat = new float[16];

        glHelper.computeOrientationMatrix(1.0f, orientation, rotateMat);

        // The flipped orientation negates both the horizontal shift and the vertical offset, so
        // the overlay moves the opposite way.
        if (orientation.isFlipped()) {
            MatrixUtils.setTranslation(new float[]{offset, -1.0f, 0}, translateMat);
        } else {
            MatrixUtils.setTranslation(new float[]{-offset, 1.0f, 0}, translateMat);
        }

        MatrixUtils.multiply(rotateMat, translateMat, mvpMatrix4);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureHandle = GlUtils.loadTexture(R.drawable.flare);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, int texPos, final int texSize) {
        onPreDraw();

        computeTransform(mvpMatrix);

        // The caller's vertex and texture buffers are not used here; the quad comes from the
        // effect's own mesh.
        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vtxSize, stMatrix, mesh.texCoords, texPos, texSize);
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void onPreDraw() {
        if (ticker.hasElapsed()) {
            // Each tick adds 0.05, so starting from 0 the offset passes 1.5 after about 30 ticks
            // and wraps to -1.5. It then takes about 60 more ticks to sweep back across.
            offset += 0.05f;

            if (offset > 1.5f) {
                offset = -1.5f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        updateTransform();
        GlUtils.setUniform1f(valueLocation, 0.8f);
        GlUtils.bindTexture(1, textureLocation, textureHandle, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, mvpMatrix4, 0);
    }
}
