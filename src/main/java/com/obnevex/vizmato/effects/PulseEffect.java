/*
 * Zooms the frame in and out in the pre-draw phase. On each tick it writes a shared scale into the
 * inherited scaleX and scaleY, before the transform is computed. The caller's buffers are then
 * drawn without any extra uniforms.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class PulseEffect extends Effect {

    /**
     * Holds only 1.0 or 1.6 once a tick has run, and is copied into scaleX and scaleY on that same
     * tick.
     */
    private float scale = 1.0f;
    private final FrameTimer ticker = FrameTimer.forFps(10);

    PulseEffect(GlContext glHelper) {
        super(glHelper, 29, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, final int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, final int texPos, final int texSize) {
        onPreDraw();

        computeTransform(mvpMatrix);

        glHelper.applyProgram(program, this.mvpMatrix, vtxBuffer, vtxSize, stMatrix, texBuffer, texPos, texSize);
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    // Toggles the zoom between 1.0 and 1.6.
    @Override
    protected void onPreDraw() {
        if (ticker.hasElapsed()) {
            if (scale == 1.0f) {
                scale = 1.6f;
            } else if (scale == 1.6f) {
                scale = 1.0f;
            } else {
                // Any value other than the two known ones falls back to 1.0, so the toggle
                // restarts from the unzoomed state.
                scale = 1.0f;
            }

            scaleX = scaleY = scale;
        }
    }
}
