/*
 * Draws the geometry with a random brightness value sent to the shader uniform cValue. updateState
 * draws a new value in the range 0.2 to 0.8 on one draw and keeps it on the next. Each draw
 * therefore runs updateState, the base transform, prepareDraw, the uniform upload and then
 * drawElements.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class FlickerEffect extends Effect {

    /**
     * Toggles between 0 and 1 on each draw; a new value is drawn only when it is 0.
     */
    private int flickerPhase;
    private int cValueLocation;
    private float flickerValue;

    FlickerEffect(RenderContext renderer) {
        super(renderer, 30, 21, DrawPhase.PRE_DRAW);
        flickerValue = 0.0f;
        flickerPhase = 0;
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);
        fetchUniforms();
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {
        updateState();
        applyTransform(texMatrix);
        renderer.prepareDraw(program, mvpMatrix, vBuf, vertexStride,
                texMatrix2, texBuffer, texCoordsPerVertex,
                texStride);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    protected void updateState() {

        // a new random brightness every other frame
        if (flickerPhase == 0) {
            // Math.random gives a value in [0, 1), and scaling by 0.6 then adding 0.2 maps it to
            // [0.2, 0.8); for example, 0.5 becomes 0.5 × 0.6 + 0.2 = 0.5.
            flickerValue = (float)Math.random();
            float min = 0.2f;
            float max = 0.8f;
            flickerValue *= (max - min);
            flickerValue += min;
            flickerPhase = 1;
        } else {
            flickerPhase = 0;
        }

    }

    @Override
    protected void applyUniforms() {
        // Sent on every draw, including draws that reuse the held value.
        GlUtils.setUniform1f(cValueLocation, flickerValue);
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
