/*
 * Post-draw effect that draws a leak texture over the frame at a random strength chosen for each
 * frame. loadProgram links the program, looks up its three uniforms and loads the texture. draw
 * then picks a new alpha, builds the transform, applies the program, recomputes the quarter-turn
 * overlay matrix and binds the uniforms before drawing. releaseProgram also deletes the texture.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class LeakEffect extends Effect {

    private int textureLocation;
    private int mvpLocation;
    private int cValueLocation;
    private final float[] baseMatrix = new float[16];
    private final float[] rotateMatrix = new float[16];
    private final float[] finalMatrix = new float[16];
    private int leakTextureId;
    private float randomAlpha = 1.0f;

    LeakEffect(GlContext glHelper) {
        super(glHelper, 34, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean isExternal) {
        // Uniform lookups need the linked program, so they follow super.loadProgram; each call
        // also loads the texture again.
        super.loadProgram(isExternal);
        cValueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        leakTextureId = GlUtils.loadTexture(R.drawable.leak_add_blend);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer texBuffer, int texturePointer, int textureStride,
                     float[] drawMatrix, FloatBuffer drawBuffer, int drawPointer, int drawStride) {
        onPreDraw();
        computeTransform(texMatrix);
        glHelper.applyProgram(program, mvpMatrix, mesh.vertices, textureStride, drawMatrix, mesh.texCoords, drawPointer, drawStride);
        updateRotationMatrix();
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    /**
     * orientation must be set beforehand, since it is dereferenced here. Landscape turns about -90
     * degrees and scales x by 1/aspect, while portrait turns about +90 degrees and scales y; at an
     * aspect of 1.778 the factor is 0.5625.
     */
    private void updateRotationMatrix() {
        MatrixUtils.setIdentity(baseMatrix);
        MatrixUtils.setIdentity(rotateMatrix);
        if (orientation.isLandscape()) {
            MatrixUtils.rotate(rotateMatrix, baseMatrix, -1.5707950f);
            MatrixUtils.scale(new float[]{1.0f / glHelper.getAspectRatio(), 1.0f, 1.0f}, rotateMatrix);
        } else {
            MatrixUtils.rotate(rotateMatrix, baseMatrix, 1.5707950f);
            MatrixUtils.scale(new float[]{1.0f, 1.0f / glHelper.getAspectRatio(), 1.0f}, rotateMatrix);
        }
        MatrixUtils.multiply(baseMatrix, rotateMatrix, finalMatrix);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(leakTextureId);
    }

    @Override
    protected void onPreDraw() {
        // Alpha ranges from 0.2 up to but not including 1.0; a random value of 0.5 gives 0.6.
        randomAlpha = (float) Math.random();
        randomAlpha = (randomAlpha * 0.80f) + 0.20f;
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(cValueLocation, randomAlpha);
        // The leak texture is bound to texture unit 1 and clamped at its edges.
        GlUtils.bindTexture(1, textureLocation, leakTextureId, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, finalMatrix, 0);
    }
}
