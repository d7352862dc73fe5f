/*
 * Pre-draw effect that switches its scale between 1 and 1.6 on each limiter tick and draws the
 * caller's buffers at that scale.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PulseZoomOverlay extends Effect {
    private float scale = 1f;
    private final FrameRateLimiter _frameRateLimiter = FrameRateLimiter.create(10);

    PulseZoomOverlay(RenderContext renderContext) {

        super(renderContext, 29, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride,
                     float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {

        // updateState runs first so scaleX and scaleY already hold this frame's value when
        // applyTransform is called.
        updateState();
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, fbVertex, stride, texture,
                fbTexture, offsetTex, strideTex);
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }


    @Override
    protected void updateState() {
        if(_frameRateLimiter.tryTick()) {
            // The sequence is 1, 1.6, 1, and so on, and any other value falls back to 1. The exact
            // float compares hold because only 1f and 1.6f are ever stored in scale.
            if( scale == 1f ) {
                scale = 1.6f;
            } else if( scale == 1.6f ) {
                scale = 1f;
            } else {
                scale = 1f;
            }

            scaleX = scaleY = scale;
        }
    }
}
