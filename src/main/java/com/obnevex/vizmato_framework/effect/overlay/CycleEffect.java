/*
 * Draws the frame in the POST_DRAW phase with a value that cycles 0, 1, 2, 0 and so on. It steps
 * only when the limiter created with 25 allows a tick. The uniform location is read in load,
 * before any draw.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class CycleEffect extends Effect {

    private int cValueLocation;
    private int phase;
    private final FrameRateLimiter limiter;


    CycleEffect(RenderContext rc) {
        super(rc, 6, 4, DrawPhase.POST_DRAW);
        limiter = FrameRateLimiter.create(25);
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        // Runs before the uniform is set, so this draw already uses the new phase.
        updateState();
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        GlUtils.setUniform1f(cValueLocation, phase);
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    protected void updateState() {
        if (limiter.tryTick()) {
            // Modulo 3 keeps phase in 0 to 2, and the int is widened to float for the uniform.
            phase = (phase + 1) % 3;
        }
    }
}
