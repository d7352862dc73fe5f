/*
 * Draws a ghost texture over the frame in the post-draw phase with a flickering strength. Every
 * draw call picks a new random value, builds the transform and binds the program on the effect's
 * own mesh. It then computes the overlay's orientation matrix and sets the uniforms from these
 * fields. The texture is deleted when the program is released.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class GhostEffect extends Effect {

    private int valueLocation;
    private int textureLocation;
    private int mvpLocation;

    private final float[] matrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];

    private float alpha = 1.0f;
    private int textureHandle;

    GhostEffect(GlContext glContext) {
        super(glContext, 27, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureHandle = GlUtils.loadTexture(R.drawable.ghost);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, int texPos, final int texSize) {
        // Random flicker of the overlay between 0.2 and 0.7.
        alpha = (float) Math.random();
        // No ticker gates this, so the value changes on every draw; for example, a random 0.6
        // gives 0.6 * 0.5 + 0.2 = 0.5.
        alpha = (alpha * 0.5f) + 0.2f;

        computeTransform(mvpMatrix);

        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vtxSize, stMatrix, mesh.texCoords, texPos, texSize);
        // Filled before bindUniforms so that the overlay matrix it uploads matches the current
        // orientation.
        glHelper.computeOrientationMatrix(1.0f, orientation, matrix);

        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Runs after the base release; the handle comes from loadProgram, so a later loadProgram
        // loads the texture again.
        GlUtils.deleteTexture(textureHandle);
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(valueLocation, alpha);
        GlUtils.bindTexture(1, textureLocation, textureHandle, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, matrix, 0);
    }
}
