/*
 * Makes the frame pulse in size by setting scaleX and scaleY from a level that rises by 0.1 per
 * tick of the limiter created with 60.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PulseEffect2 extends Effect {

    private float pulseLevel = 1.8f;
    private final FrameRateLimiter limiter = FrameRateLimiter.create(60);

    PulseEffect2(RenderContext rc) {
        super(rc, 17, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        // Runs before applyTransform, so the new scale is used in this frame.
        updateState();
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    protected void updateState() {
        if (limiter.tryTick()) {
            // Below 4 the scale equals the level. From 4 to 7 it is 8 minus the level, so 5.5
            // gives 2.5. At 7 or more the level drops to 1 and then becomes 1.1, and the scale is
            // left unchanged for that tick.
            if (pulseLevel < 4.0f) {
                scaleX = scaleY = 1 * pulseLevel;
            } else if (pulseLevel < 7.0f) {
                scaleX = scaleY = 4 - (pulseLevel - 4);
            } else {
                pulseLevel = 1.0f;
            }
            pulseLevel = pulseLevel + 0.1f;
        }
    }


}
