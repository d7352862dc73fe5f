/*
 * Filters the frame in the PRE_DRAW phase with a 3x3 convolution. Each draw sends a fixed edge
 * kernel, nine texel offsets and an intensity to the shader. load finds the uniform locations and
 * sets offsets for a 256x256 texture. setTexelSize can replace the offsets for the real size, and
 * the new ones are used from the next draw.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class ConvolutionEffect extends Effect {

    /**
     * The weights sum to zero, so flat areas give 0 and only differences from the eight neighbours
     * remain.
     */
    private static final float[] edgeKernel = new float[]{
            -1.0f, -1.0f, -1.0f,
            -1.0f, 8.0f, -1.0f,
            -1.0f, -1.0f, -1.0f
    };

    private int kernelLocation;
    private int texOffsetLocation;
    private int colorAdjustLocation;
    protected float[] texOffsets;
    protected float intensity;

    ConvolutionEffect(RenderContext rc) {
        super(rc, 4, 3, DrawPhase.PRE_DRAW);
        intensity = 1.0f;
    }

    ConvolutionEffect(RenderContext rc, int effectId, int variantId, float intensity) {
        super(rc, effectId, variantId, DrawPhase.PRE_DRAW);
        this.intensity = intensity;
    }

    private void bindLocations() {
        kernelLocation = GlUtils.getUniformLocation(program.programId, "uKernel");
        texOffsetLocation = GlUtils.getUniformLocation(program.programId, "uTexOffset");
        colorAdjustLocation = GlUtils.getUniformLocation(program.programId, "uColorAdjust");
        setTexelSize(256, 256);
    }

    public void setTexelSize(final int width, final int height) {
        // Example: width 256 gives w = 1/256 = 0.00390625, one texel step in texture coordinates.
        float w = 1.0f / width;
        float h = 1.0f / height;

        // Nine (x, y) pairs in the same row order as edgeKernel, with (0, 0) at the centre.
        texOffsets = new float[]{
                -w, -h, 0f, -h, w, -h,
                -w, 0f, 0f, 0f, w, 0f,
                -w, h, 0f, h, w, h
        };

    }

    private void applyKernel() {
        GlUtils.setFloatArray(kernelLocation, 9, edgeKernel, 0);
        GlUtils.setVec2Array(texOffsetLocation, 9, texOffsets, 0);
        GlUtils.setUniform1f(colorAdjustLocation, intensity);
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        bindLocations();
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        applyKernel();
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }
}
