/*
 * Shakes the frame in the pre-draw phase by passing a random-walk amount to the shader's cValue
 * uniform. The walk advances from bindUniforms, after the program is applied with the caller's
 * buffers and just before the value is uploaded. The ticker limits how often it moves.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class ShakeEffect extends Effect {

    private int valueLocation;
    /**
     * Starts at the lower clamp bound.
     */
    private float jitter = -0.1f;

    private final FrameTimer ticker = FrameTimer.forFps(60);

    ShakeEffect(GlContext glHelper) {
        super(glHelper, 13, 11, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        onLoad();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, final int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, final int texPos, final int texSize) {
        computeTransform(mvpMatrix);

        glHelper.applyProgram(program, this.mvpMatrix, vtxBuffer, vtxSize, stMatrix, texBuffer, texPos, texSize);
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    // Random walk of the shake amount, clamped to [-0.1, 0.1].
    @Override
    protected void onPreDraw() {
        if (ticker.hasElapsed()) {
            // Each step lies in [-0.05, 0.05); for example, a random 0.9 gives (4.5 - 2.5) / 50 =
            // 0.04.
            jitter += (Math.random() * 5.0 - 2.5) / 50.0;

            if (jitter > 0.1f) {
                jitter = 0.1f;
            }

            if (jitter < -0.1f) {
                jitter = -0.1f;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        // Called here rather than in draw, so each bind may move the walk before the value is set.
        onPreDraw();
        GlUtils.setUniform1f(valueLocation, jitter);
    }

    @Override
    protected void onLoad() {
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
