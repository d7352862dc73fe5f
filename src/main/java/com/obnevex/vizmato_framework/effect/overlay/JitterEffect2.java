/*
 * Draws the frame with a shader offset that wanders at random within [-0.1, 0.1]. On each draw,
 * applyUniforms first advances the offset when the limiter created with 60 allows a tick, then
 * uploads it. fetchUniforms, called from load, must have found the location first.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class JitterEffect2 extends Effect {

    private int cValueLocation;
    private float jitterOffset;
    private final FrameRateLimiter limiter;


    JitterEffect2(RenderContext rc) {
        super(rc, 13, 11, DrawPhase.PRE_DRAW);
        jitterOffset = -0.1f;
        limiter = FrameRateLimiter.create(60);
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        fetchUniforms();
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        applyUniforms();
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    protected void updateState() {
        if (limiter.tryTick()) {

            // Math.random() * 5 - 2.5 lies in [-2.5, 2.5), so the step lies in [-0.05, 0.05); for
            // example, 0.9 gives (4.5 - 2.5) / 50 = 0.04.
            jitterOffset += (Math.random() * 5 - 2.5) / 50;
            // Clamping keeps the walk inside the range: at -0.1, a step of -0.03 leaves it at
            // -0.1.
            if (jitterOffset > 0.1f) jitterOffset = 0.1f;
            if (jitterOffset < -0.1f) jitterOffset = -0.1f;
        }
    }

    @Override
    protected void applyUniforms() {
        updateState();
        GlUtils.setUniform1f(cValueLocation, jitterOffset);
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
