/*
 * Draws the geometry with a stepped value sent to the uniform cValue. A FrameRateLimiter created
 * with 30 gates each step. On a step, cValue rises by 0.2 while it is below 5 and otherwise drops
 * back to 1.0.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PulseEffect extends Effect {

    private final FrameRateLimiter rateLimiter = FrameRateLimiter.create(30);
    /**
     * Starts above 5, so the first step resets it to 1.0; until that first tick, draws upload 6.0.
     */
    private float cValue = 6.0f;
    private int cValueLocation;

    PulseEffect(RenderContext mRenderer) {
            super(mRenderer, 11, 9, DrawPhase.PRE_DRAW);
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);
        fetchUniforms();
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {
        updateState();
        applyTransform(texMatrix);
        renderer.prepareDraw(program, mvpMatrix, vBuf, vertexStride,
                texMatrix2, texBuffer, texCoordsPerVertex,
                texStride);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    protected void updateState() {

        if (rateLimiter.tryTick()) {
            // From 1.0, twenty steps of 0.2 bring it to about 5.0, and the next step resets it,
            // giving a cycle of about 21 ticks; float rounding near 5 can shift that by one.
            if (cValue < 5.0) {
                cValue += 0.2f;
            } else {

                cValue = 1.0f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueLocation, cValue);
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }


}
