/*
 * Pre-draw effect (id 16, shader 14) that writes an integer cOrientation uniform after each draw
 * is prepared. The value is 0 or 1 and depends on the orientation's X mirroring and the context's
 * landscape state.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class OrientationEffect extends Effect {
    private int orientationLocation;

    OrientationEffect(RenderContext renderer) {
        super(renderer, 16, 14, DrawPhase.PRE_DRAW);
    }

    private int computeOrientation() {
        int value = 0;

        if (orientation.isMirroredX()) {
            value |= 0x01;
        }

        if (renderer.isLandscape()) {
            // Landscape inverts the mirror bit: unmirrored in landscape yields 1 and mirrored
            // yields 0, while portrait keeps the bit as it is.
            value = (value & 0x01) != 0 ? 0 : 1;
        }

        return value;
    }

    @Override
    public void load(boolean external) {
        super.load(external);
        // The location lookup must follow the linking done in super.load.
        fetchUniforms();
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        applyTransform(inputMatrix);
        renderer.prepareDraw(program, mvpMatrix, vertices, coordsStride, textureMatrix, texels, texelOffset, texelStride);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1i(orientationLocation, computeOrientation());
    }

    @Override
    protected void fetchUniforms() {
        this.orientationLocation = GlUtils.getUniformLocation(program.programId, "cOrientation");
    }
}
