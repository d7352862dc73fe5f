/*
 * Draws a pass whose brightness uniform is re-rolled whenever the 25 fps FrameTimer reports
 * elapsed time, producing flicker. loadProgram must run before draw, because it caches the uniform
 * location that bindUniforms writes.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import java.nio.FloatBuffer;

/**
 * Changes the brightness randomly in every sample of frame to give flickering effect.
 */
class RandomBrightnessEffect extends Effect {

    /**
     * Holds 0.5 until the timer first elapses; after that it always comes from the roll in
     * onPreDraw.
     */
    private float brightness = 0.5f;
    private int valueLocation;
    private final FrameTimer chance = FrameTimer.forFps(25);

    RandomBrightnessEffect(GlContext glContext) {
        super(glContext, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean surface) {
        super.loadProgram(surface);
        onLoad();
    }

    /**
     * On each call, brightness may be re-rolled first. The program is then applied, the uniform is
     * bound, and the mesh range is drawn.
     */
    @Override
    public void draw(float[] ignored, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] transformedTexture, FloatBuffer texture,
                     int textureOffset, int textureStride) {
        onPreDraw();
        computeTransform(ignored);
        glHelper.applyProgram(program, mvpMatrix, vertices, vertexStride,
                transformedTexture, texture, textureOffset, textureStride);
        bindUniforms();
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onPreDraw() {
        if (chance.hasElapsed()) {
            // Example: a roll of 0.5 gives 0.5 * 0.08 + 0.02 = 0.06. Math.random stays below 1, so
            // the result stays under 0.10.
            brightness = (float) Math.random();
            brightness = brightness * 0.08f;
            brightness = brightness + 0.02f;
            // 2% to 10% brightness
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueLocation, brightness);
    }

    @Override
    protected void onLoad() {
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
