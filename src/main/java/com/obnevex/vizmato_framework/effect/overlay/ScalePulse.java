/*
 * Scales the drawn frame in a repeating pulse, stepping a uniform scale through 1.1, 1.4 and 1.0
 * on every third tick that a rate limiter lets through. draw advances that state, builds the
 * transform from it and draws in one pass.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class ScalePulse extends Effect {
    private float scale3 = 1.0f;
    private int i = 0;
    private int steps = 0;
    private final FrameRateLimiter beatDetector;

    ScalePulse(RenderContext renderContext) {
        super(renderContext, 32, 15, DrawPhase.PRE_DRAW);
        beatDetector = FrameRateLimiter.create(25);
    }

    @Override
    public void draw(float[] transform, FloatBuffer buffer, int offset, int stride, float[] mCubeTextureTransform,
                     FloatBuffer pTextureBuffer, int textureStride, int textureTarget) {
        // State is advanced before applyTransform, so this draw already uses the new scale.
        updateState();
        applyTransform(transform);
        renderer.prepareDraw(program, mvpMatrix, buffer,stride, mCubeTextureTransform, pTextureBuffer, textureStride, textureTarget);
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    protected void updateState() {
        if(beatDetector.tryTick()) {
            // advance the pulse every third tick
            if (i % 3 == 0) {
                // Tracing the ticks that pass: i=0 sets 1.1, i=3 sets 1.4, i=6 sets 1.0, and i=9
                // sets 1.1 again, so one full cycle spans nine ticks and the scale holds in
                // between.
                if (steps == 0) {
                    scale3 = 1.1f;
                    steps = 1;
                } else if (steps == 1) {
                    scale3 = 1.4f;
                    steps = 2;
                } else if (steps == 2) {
                    steps = 0;
                    scale3 = 1.0f;
                } else {
                    // this should never occur
                    steps = 0;
                }
            }
            i++;
            scaleX = scaleY = scale3;
        }
    }
}
