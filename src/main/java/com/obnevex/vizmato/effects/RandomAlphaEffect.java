/*
 * Supplies the shader uniform cValue with a random float that changes on every other draw. Each
 * draw updates the value in onPreDraw, builds the transform, applies the program, uploads the
 * value through bindUniforms, then draws the quad.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class RandomAlphaEffect extends Effect {
    /**
     * phase starts at 0, so the very first draw already replaces this initial 0. Draws 1, 3 and 5
     * pick new values, while draws 2, 4 and 6 reuse the previous one.
     */
    private float randomValue = 0;
    private int cValueHandle;
    private int phase = 0;

    RandomAlphaEffect(GlContext glContext) {
        super(glContext, 30, 21, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean renew) {
        super.loadProgram(renew);
        // Runs after super.loadProgram so program.handle is the newly loaded program. The
        // cValue location is looked up again on every reload.
        onLoad();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int coordsPerTexCoord, int texCoordStride) {
        onPreDraw();
        computeTransform(mvpMatrix);
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, texCoordBuffer, coordsPerTexCoord, texCoordStride);
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }


    // Picks a new value in [0.2, 0.8) on every other frame.
    @Override
    protected void onPreDraw() {
        if (phase == 0) {
            randomValue = (float) Math.random();
            // Maps Math.random's [0, 1) output linearly: 0 gives 0.2, 0.5 gives 0.5, and values
            // near 1 approach 0.8.
            randomValue = (randomValue * 0.6f + 0.2f);
            phase = 1;
        } else
            phase = 0;
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(cValueHandle, randomValue);
    }

    @Override
    protected void onLoad() {
        cValueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
