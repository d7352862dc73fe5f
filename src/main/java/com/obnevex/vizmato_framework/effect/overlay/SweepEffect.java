/*
 * Slides a flare texture across the frame in the POST_DRAW phase. sweepOffset moves by 0.05 each
 * time the limiter created with 20 allows a tick, and it wraps to -1.5 once it passes 1.5. Each
 * draw turns the offset into an overlay matrix built from orientation plus a translation, then
 * draws the effect's own geometry. The texture is loaded in load and deleted in unload.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class SweepEffect extends Effect {

    private final float[] sweepMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private float sweepOffset;
    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int textureId;
    private final FrameRateLimiter limiter;

    SweepEffect(RenderContext rc) {
        super(rc, 40, 29, DrawPhase.POST_DRAW);
        sweepOffset = 0.0f;
        limiter = FrameRateLimiter.create(20);
    }

    private void computeSweepMatrix() {
        float[] baseMatrix = new float[16];
        float[] offsetMatrix = new float[16];
        renderer.buildMatrix(1.0f, orientation, baseMatrix);
        // Reversed orientation moves along +x with a y offset of -1; otherwise the move is along
        // -x with a y offset of 1, so the flare runs the other way.
        if (orientation.isReversed()) {
            MatrixUtils.setTranslation(new float[]{sweepOffset, -1, 0}, offsetMatrix);
        } else {
            MatrixUtils.setTranslation(new float[]{-sweepOffset, 1, 0}, offsetMatrix);
        }
        MatrixUtils.multiply(baseMatrix, offsetMatrix, sweepMatrix);
    }


    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        textureId = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.FLARE);
    }

    @Override
    public void unload() {
        super.unload();
        GlUtils.deleteTexture(textureId);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride) {
        updateState();
        applyTransform(matrix);
        // Uses geometry.vertices and geometry.texCoords instead of the passed buffers, so the quad
        // shape comes from this effect alone.
        renderer.prepareDraw(program, mvpMatrix,
                geometry.vertices, vertexStride,
                texMatrix, geometry.texCoords, texOffset, texStride
        );
        applyUniforms();
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);

    }

    @Override
    protected void updateState() {
        if (limiter.tryTick()) {
            sweepOffset += 0.05f;
            // Starting from 0, the offset exceeds 1.5 after about 31 ticks and jumps to -1.5, so a
            // full cycle takes about 60 ticks.
            if (sweepOffset > 1.5f) sweepOffset = -1.5f;
        }
    }

    @Override
    protected void applyUniforms() {
        // Rebuilt on each draw so that both orientation changes and the latest offset take effect.
        computeSweepMatrix();
        GlUtils.setUniform1f(cValueLocation, 0.8f);
        GlUtils.bindTexture(1, textureLocation, textureId, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, sweepMatrix, 0);
    }
}
