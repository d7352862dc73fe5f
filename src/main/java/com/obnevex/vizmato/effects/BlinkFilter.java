/*
 * Draws the mesh through a shader whose cValue uniform flips between 0 and 1 on each tick of a
 * ticker built with FrameTimer.forFps(20). loadProgram caches the uniform location after the base
 * program load. Each draw then updates the flip, computes the transform and applies the program,
 * and it uploads cValue only after applyProgram before drawing.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class BlinkFilter extends Effect {

    private float blinkValue = 0.0f;
    private final FrameTimer blinkTicker = FrameTimer.forFps(20);
    private int valueHandle;

    BlinkFilter(GlContext context) {
        super(context, 38, 27, DrawPhase.PRE_DRAW);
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
        if (blinkTicker.hasElapsed()) {
            // Toggles 0 to 1 and 1 to 0, so the value only ever holds these two.
            blinkValue = 1.0f - blinkValue;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueHandle, blinkValue);
    }

    @Override
    protected void onLoad() {
        valueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
