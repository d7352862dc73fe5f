/*
 * Shakes the drawn mesh. On each tick of a forFps(25) ticker, onPreDraw nudges the inherited
 * rotation, translateX and translateY by small random steps and clamps them. draw then computes
 * the transform from those values before applying the program and drawing. The constructor raises
 * globalScale to 1.35.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class JitterFilter extends Effect {

    private final FrameTimer jitterTicker = FrameTimer.forFps(25);

    JitterFilter(GlContext context) {
        super(context, 18, 16, DrawPhase.PRE_DRAW);
        globalScale = 1.35f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        onPreDraw();
        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride,
                overlayMatrix, texCoordBuffer, texOffset, texStride);

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onPreDraw() {
        if (jitterTicker.hasElapsed()) {
            // Math.random() times 5 minus 2.5 spans -2.5 to under 2.5, so rotation moves by less
            // than 0.0084 per tick. For example, from 0.1 a step of 0.008 gives 0.108, which is
            // clamped to 0.10472.
            rotation += ((float) (Math.random() * 5.0) - 2.5f) / 300.0f;

            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }

            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }

            // The translations step by under 0.025 and stay within -0.2 to 0.2.
            translateX += ((float) (Math.random() * 5.0) - 2.5f) / 100.0f;

            if (translateX > 0.2f) {
                translateX = 0.2f;
            }

            if (translateX < -0.2f) {
                translateX = -0.2f;
            }

            translateY += ((float) (Math.random() * 5.0) - 2.5f) / 100.0f;

            if (translateY > 0.2f) {
                translateY = 0.2f;
            }

            if (translateY < -0.2f) {
                translateY = -0.2f;
            }
        }
    }
}
