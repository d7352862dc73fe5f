/*
 * Base for effects that draw a texture over the frame in the POST_DRAW phase, zooming it in from
 * far away and then letting it grow slightly. Subclasses supply loadTexture and call
 * fetchUniforms, loadTexture and resetAnimation from load. draw prepares the frame, sets the
 * overlay value, texture and matrix, draws, then steps the animation. unload deletes the texture.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;

import java.nio.FloatBuffer;

abstract class OverlayEffectBase extends Effect {

    protected int textureId;
    private final float[] mvpMatrix5 = new float[16];
    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    /**
     * Overlay scale for buildMatrix: it is 100 after resetAnimation, shrinks to 1.6, then grows
     * past 2.4.
     */
    private float scale2;
    /**
     * Shrink divisor, lowered by 0.01 per step while above 1.05; it is unrelated to the 0.8 sent
     * as the shader's cValue.
     */
    private float cValue = 1.7f;
    private boolean goUp;
    private boolean animate;
    private final FrameRateLimiter limiter;
    protected float scale = 1.0f;

    OverlayEffectBase(RenderContext rc, int eId, int vId) {
        super(rc, eId, vId, DrawPhase.POST_DRAW);
        limiter = FrameRateLimiter.create(60);
    }

    protected abstract void loadTexture();

    private void drawOverlay(float[] matrix) {
        renderer.buildMatrix(scale2, orientation, mvpMatrix5);
        GlUtils.setUniform1f(cValueLocation, 0.8f);
        GlUtils.bindTexture(1, textureLocation, textureId, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, mvpMatrix5, 0);
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride
    ) {
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        renderer.setScale(scale);

        drawOverlay(texMatrix);

        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);

        // Stepped after drawing, so the first frame after a reset shows scale 100.
        updateState();
    }

    @Override
    public void unload() {
        super.unload();
        GlUtils.deleteTexture(textureId);
    }

    // Zooms the overlay in from a large scale, then lets it grow a little until it stops;
    // at most three steps are taken per frame.
    @Override
    protected void updateState() {
        if (animate) {
            int numFrames = limiter.elapsedIntervals();
            numFrames = numFrames > 3 ? 3 : numFrames;
            for (int i = 0; i < numFrames; i++) {
                if (goUp) {
                    // Example: 100 / 1.7 is about 58.8 and cValue becomes 1.69; shrinking goes on
                    // until the scale falls below 1.6, where it is clamped.
                    scale2 /= cValue;
                    if (cValue > 1.05f)
                        cValue = cValue - 0.01f;
                    if (scale2 < 1.6f) {
                        scale2 = 1.6f;
                        goUp = false;
                    }
                } else {
                    // From 1.6, nine steps of 1.05 give about 2.48, which is past 2.4, so growth
                    // ends after nine steps and animate turns false.
                    scale2 *= 1.05f;
                    if (scale2 > 2.4f) {
                        animate = false;
                    }
                }
            }
        }
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    }

    protected void resetAnimation() {
        // Without this call animate stays false and scale2 stays 0, so the overlay never animates.
        scale2 = 100.0f;
        cValue = 1.7f;
        goUp = true;
        animate = true;
    }
}
