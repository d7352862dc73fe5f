/*
 * Pre-draw effect that flips cValue between 0 and 1 on each limiter tick. It sets cOrientation to
 * 1 for a reversed orientation and 0 otherwise, then draws the caller's buffers.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class ToggleOrientationOverlay extends Effect {
    private float cValue = 0f;
    private int cValueLocation;
    private int cOrientationLocation;
    private final FrameRateLimiter _frameRateLimiter = FrameRateLimiter.create(25);

    ToggleOrientationOverlay(RenderContext renderContext) {
        super(renderContext, 39, 28,
                DrawPhase.PRE_DRAW);
    }


    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        fetchUniforms();
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride, float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {
        // State advances before the uniforms are set, so a tick takes effect in the same draw.
        updateState();
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, fbVertex,
                stride, texture, fbTexture, offsetTex, strideTex);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void updateState() {
        if( _frameRateLimiter.tryTick() ) {
            // Starting at 0, ticks give 1, 0, 1, and so on. Frames without a tick keep the
            // previous value.
            cValue = 1.0f - cValue;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueLocation, cValue);

        // Unlike JitterOverlay, this flag ignores landscape and depends only on
        // orientation.isReversed().
        if(orientation.isReversed()) {
            GlUtils.setUniform1i(cOrientationLocation, 1);
        } else {
            GlUtils.setUniform1i(cOrientationLocation, 0);
        }
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        cOrientationLocation = GlUtils.getUniformLocation(program.programId, "cOrientation");
    }
}
