/*
 * Pre-draw effect that moves a JitterAmount uniform by a small random step on each limiter tick
 * and sets a cOrientation flag. It then draws the caller's buffers.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class JitterOverlay extends Effect {
    private float jitterOffset = -0.1f;
    private int jitterAmountLocation;
    private int orientationLocation;
    private final FrameRateLimiter _frameRateLimiter = FrameRateLimiter.create(20);

    JitterOverlay(RenderContext renderContext) {
        super(renderContext, 10,
                8, DrawPhase.PRE_DRAW);
    }

    private int computeOrientation() {
        // Gives 1 when the orientation is reversed. Landscape inverts the flag, so reversed plus
        // landscape gives 0.
        int o = orientation.isReversed() ? 1 : 0;
        if( renderer.isLandscape() )
            o = 1-o;
        return o;
    }

    private void updateJitter() {
        if( _frameRateLimiter.tryTick() ) {
            // The step is (random*5 - 2.5)/100, which lies in [-0.025, 0.025). For example, random
            // 0.9 gives 0.02 and moves -0.1 to -0.08. The sum is computed in double and narrowed
            // back to float by +=.
            jitterOffset += (float)(Math.random()*5d - 2.5d)/100d;

            // These two checks hold the offset within [-0.2, 0.2].
            if (jitterOffset > 0.2f) {
                jitterOffset = 0.2f;
            }
            if (jitterOffset < -0.2f) {
                jitterOffset = -0.2f;
            }
        }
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

        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, fbVertex, stride, texture,
                fbTexture, offsetTex, strideTex);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void applyUniforms() {
        // The jitter advances here rather than in updateState, so the offset moves only when
        // uniforms are applied during draw.
        updateJitter();
        GlUtils.setUniform1f(jitterAmountLocation, jitterOffset);
        GlUtils.setUniform1i(orientationLocation, computeOrientation());
    }

    @Override
    protected void fetchUniforms() {
        jitterAmountLocation = GlUtils.getUniformLocation(program.programId, "JitterAmount");
        orientationLocation = GlUtils.getUniformLocation(program.programId, "cOrientation");
    }
}
