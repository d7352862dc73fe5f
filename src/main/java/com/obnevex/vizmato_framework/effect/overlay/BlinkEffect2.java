/*
 * Draws the frame in the PRE_DRAW phase with a shader value that flips between 0 and 1 and holds
 * each value for two draw calls, so the blink runs at half the draw rate. The uniform location is
 * found in load, so load must run before the first draw.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class BlinkEffect2 extends Effect {

    private float alpha = 0;

    private int cValueLocation;
    private int toggle;

    BlinkEffect2(RenderContext rc) {
        super(rc, 36, 25, DrawPhase.PRE_DRAW);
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

        // toggle alternates on every call and alpha flips only when toggle was 0: draws one to
        // four give alpha 1, 1, 0, 0.
        if (toggle == 0) {
            alpha = 1.0f - alpha;
            toggle = 1;
        } else {
            toggle = 0;
        }

        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );


        GlUtils.setUniform1f(cValueLocation, alpha);
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

}
