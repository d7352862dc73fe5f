/*
 * Draws the mesh with a cValue uniform that rises by 0.1 on each tick of a forFps(30) ticker and
 * drops back to 1.0 on each tick of a forFps(1) ticker. loadProgram looks up the uniform after the
 * base load. draw steps the level, computes the transform and applies the program, then uploads
 * the level and draws.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class FadeFilter extends Effect {

    /**
     * Grows from 6.0 until the first reset tick.
     */
    private float fadeLevel = 6.0f;
    private final FrameTimer fadeTicker = FrameTimer.forFps(30);
    private final FrameTimer resetTicker = FrameTimer.forFps(1);
    private int fadeHandle;

    FadeFilter(GlContext context) {
        super(context, 11, 9, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);
        onLoad();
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

        // Apply uniforms to the shader.
        bindUniforms();

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onPreDraw() {
        if (fadeTicker.hasElapsed()) {
            fadeLevel += 0.1f;
        }

        // This is checked after the increment, so when both tickers elapse in one call the level
        // ends at 1.0. Three increments after a reset give about 1.3.
        if (resetTicker.hasElapsed()) {
            fadeLevel = 1.0f;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(fadeHandle, fadeLevel);
    }

    @Override
    protected void onLoad() {
        fadeHandle = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
