/*
 * Pre-draw effect that flips a cValue uniform between 0 and 1 whenever its frame-rate limiter
 * ticks. It draws the caller's vertex and texture buffers with the effect's index buffer.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class FadeToggleOverlay extends Effect {
    private float cValue = 0f;
    private int cValueLocation;

    private final FrameRateLimiter _frameRateLimiter = FrameRateLimiter.create(20);

    FadeToggleOverlay(RenderContext renderContext) {

        super(renderContext, 28, 20,
                DrawPhase.PRE_DRAW);
    }


    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        fetchUniforms();
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride,
                     float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {

        updateState();
        applyTransform(matrix);
        // Uses the caller's fbVertex and fbTexture, while the index count and index buffer come
        // from geometry.
        renderer.prepareDraw(program, mvpMatrix, fbVertex,
                stride, texture, fbTexture, offsetTex, strideTex);
        // Runs between prepareDraw and drawElements so the value is in place for this draw call.
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void updateState() {
        if(_frameRateLimiter.tryTick()) {
            // cValue starts at 0, so successive ticks give 1, 0, 1, and so on. A frame without a
            // tick keeps the last value.
            cValue = 1.0f - cValue;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueLocation, cValue);
    }

    @Override
    protected void fetchUniforms() {
        // Looked up on program.programId, so this is called only after super.load.
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
