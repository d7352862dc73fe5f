/*
 * Alternates the frame between its normal and flipped rendering in the pre-draw phase. Before each
 * draw the ticker may toggle a 0/1 state, and bindUniforms passes that state to the shader
 * together with whether the orientation is flipped.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class FlipEffect extends Effect {

    private int valueLocation;
    private int orientationLocation;

    private float flipState = 0;

    private final FrameTimer ticker = FrameTimer.forFps(25);

    FlipEffect(GlContext glHelper) {
        super(glHelper, 39, 28, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        // Runs after the base load so that program.handle refers to the loaded program when the
        // uniform locations are looked up.
        onLoad();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, final int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, final int texPos, final int texSize) {
        onPreDraw();

        computeTransform(mvpMatrix);

        // Unlike the overlay effects, this draws the caller's vertex and texture buffers.
        glHelper.applyProgram(program, this.mvpMatrix, vtxBuffer, vtxSize, stMatrix, texBuffer, texPos, texSize);
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void onPreDraw() {
        if (ticker.hasElapsed()) {
            // Subtracting from 1 swaps 0 and 1, so each tick inverts the state.
            flipState = 1.0f - flipState;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueLocation, flipState);

        if (orientation.isFlipped()) {
            GlUtils.setUniform1i(orientationLocation, 1);
        } else {
            GlUtils.setUniform1i(orientationLocation, 0);
        }
    }

    @Override
    protected void onLoad() {
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        orientationLocation = GlUtils.getUniformLocation(program.handle, "cOrientation");
    }
}
