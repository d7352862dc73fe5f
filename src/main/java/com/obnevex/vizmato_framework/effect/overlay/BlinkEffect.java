/*
 * Pre-draw effect (id 38, shader 27) that flips a cValue uniform between 0 and 1 on a timer. Each
 * draw first advances the timer, then builds the MVP matrix and prepares the draw. It writes
 * cValue before issuing the indexed draw.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class BlinkEffect extends Effect {
    private float blinkValue;
    private final FrameRateLimiter blinkTimer;
    private int valueLocation;

    BlinkEffect(RenderContext renderer) {
        super(renderer, 38, 27, DrawPhase.PRE_DRAW);
        blinkValue = 0.0f;
        // At 20 fps the limiter interval is 1000 / 20 = 50 ms, so the value flips at most once per
        // 50 ms. The first draw flips it to 1, because the limiter starts one interval in the
        // past.
        blinkTimer = FrameRateLimiter.create(20);
    }

    @Override
    public void load(boolean external) {
        super.load(external);
        // The uniform location lookup needs the program that super.load has linked.
        fetchUniforms();
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        updateState();
        applyTransform(inputMatrix);
        renderer.prepareDraw(program, mvpMatrix, vertices, coordsStride, textureMatrix, texels, texelOffset, texelStride);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void updateState() {
        if (blinkTimer.tryTick())
            blinkValue = 1.0f - blinkValue;
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(valueLocation, blinkValue);
    }

    @Override
    protected void fetchUniforms() {
        valueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
