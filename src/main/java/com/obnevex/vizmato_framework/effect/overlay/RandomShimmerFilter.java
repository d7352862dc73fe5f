/*
 * Draws a pre-draw effect whose shader uniform cValue gets a new random strength at a limited
 * rate. On each draw call, updateState first gets a chance to pick a new value. The transform is
 * then applied, the vertex and texture buffers are prepared, cValue is set, and the primitives are
 * drawn.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class RandomShimmerFilter extends Effect {

    /**
     * Starts at 0.5, outside the range that updateState produces, and keeps that value until the
     * first successful tick.
     */
    private float randomStrength = 0.5f;
    private final FrameRateLimiter chance = FrameRateLimiter.create(25);
    private int uniformLocation;

    RandomShimmerFilter(RenderContext context) {
        super(context, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void load(boolean continuePlayback) {
        super.load(continuePlayback);
        // The uniform lookup reads program.programId, so it runs after super.load.
        fetchUniforms();
    }

    @Override
    public void draw(float[] transform, FloatBuffer vertBuffer, int vertOffset, int vertStride, float[] texTransform,
                     FloatBuffer texBuffer, int texOffset, int texStride) {
        updateState();
        applyTransform(transform);
        renderer.prepareDraw(program, mvpMatrix, vertBuffer, vertStride, texTransform, texBuffer, texOffset, texStride);
        applyUniforms();
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    protected void updateState() {
        if (chance.tryTick()) {
            randomStrength = (float) Math.random();
            // Math.random returns a value in [0, 1), so the strength falls in [0.02, 0.10); for
            // example 0.5 becomes 0.02 + 0.04 = 0.06.
            randomStrength = 0.02f + 0.08f * randomStrength;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(uniformLocation, randomStrength);
    }

    @Override
    protected void fetchUniforms() {
        uniformLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
