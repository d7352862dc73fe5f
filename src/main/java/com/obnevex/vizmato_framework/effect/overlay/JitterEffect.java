/*
 * Shakes the geometry by a clamped random walk of rotation and x and y translation, fed to the
 * base transform. A FrameRateLimiter created with 25 gates the changes, so steps happen only on
 * draws where tryTick returns true. On the other draws the last values are reused, and scale is
 * fixed at 1.35.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class JitterEffect extends Effect {

    private final FrameRateLimiter limiter = FrameRateLimiter.create(25);

    JitterEffect(RenderContext renderer) {
        super(renderer, 18, 16, DrawPhase.PRE_DRAW);
        scale = 1.35f;
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vertexBuf,
                     int coordsPerVertex, int vertexStride, float[] texMatrix2,
                     FloatBuffer texBuffer, int texCoordsPerVertex, int texStride) {

        updateState();
        applyTransform(texMatrix);

        renderer.prepareDraw(program, mvpMatrix, vertexBuf,
                vertexStride,
                texMatrix2, texBuffer, texCoordsPerVertex,
                texStride);
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    protected void updateState() {

        if (limiter.tryTick()) {
            // Math.random times 5 minus 2.5 lies in [-2.5, 2.5), so dividing by 300 gives a step
            // of under about 0.0083 radians either way.
            rotation += ((float) (Math.random() * 5.0) - 2.5f) / 300.0f;

            // rotation stays within about six degrees either way
            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }

            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }

            // Same random range divided by 100, so the step is under 0.025 either way; for
            // example, a random 0.9 gives 4.5 - 2.5 = 2.0, which becomes 0.02.
            translateX += ((float) (Math.random() * 5.0) - 2.5f) * 1.0f / 100.0f;
            // Each offset is clamped to [-0.2, 0.2] after its step, so the walk can rest against a
            // bound but never pass it.
            if (translateX > 0.2f) {
                translateX = 0.2f;
            }

            if (translateX < -0.2f) {
                translateX = -0.2f;
            }

            translateY += ((float) (Math.random() * 5.0) - 2.5f) * 1.0f / 100.0f;

            if (translateY > 0.2f) {
                translateY = 0.2f;
            }

            if (translateY < -0.2f) {
                translateY = -0.2f;
            }

        }
    }
}
