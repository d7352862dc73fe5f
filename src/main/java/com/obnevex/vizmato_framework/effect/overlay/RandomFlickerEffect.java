/*
 * Draws the frame in the PRE_DRAW phase with a fresh random shader value on every draw and no rate
 * limit, so the value changes once per frame. The uniform location is found in load, ahead of
 * drawing.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomFlickerEffect extends Effect {

    private int cValueLocation;

    RandomFlickerEffect(RenderContext rc) {
        super(rc, 12, 10, DrawPhase.PRE_DRAW);
    }


    private float nextRandomValue() {
        Random rand = new Random();
        // nextInt(50) gives 0 to 49, so the value is one of 0.00 to 0.49 in steps of 0.01; for
        // example, 37 gives 0.37.
        return (rand.nextInt(50)) / 100f;
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        GlUtils.setUniform1f(cValueLocation, nextRandomValue());
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

}
