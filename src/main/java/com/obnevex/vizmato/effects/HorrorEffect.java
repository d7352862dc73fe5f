/*
 * Blinks a horror texture over the frame in the post-draw phase. Before each draw the ticker may
 * advance a two-step counter that flips the overlay strength between 1 and 0. bindUniforms then
 * recomputes the orientation matrix and uploads the strength, texture and matrix for a quad drawn
 * on the effect's own mesh.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class HorrorEffect extends Effect {

    private int valueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int textureHandle;

    private final float[] matrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];

    /**
     * Alternates between 0 and 1 on each tick; the strength changes only on ticks where the
     * counter was 0.
     */
    private int frameIndex = 0;
    private float alpha = 1.0f;

    private final FrameTimer ticker = FrameTimer.forFps(25);

    HorrorEffect(GlContext glContext) {
        super(glContext, 26, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureHandle = GlUtils.loadTexture(R.drawable.horror);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, final int vtxPos, final int vtxSize,
                     float[] stMatrix, FloatBuffer texBuffer, final int texPos, final int texSize) {
        onPreDraw();

        computeTransform(mvpMatrix);

        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vtxSize, stMatrix, mesh.texCoords, texPos, texSize);
        bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    // Toggles the overlay on every second tick.
    @Override
    protected void onPreDraw() {
        // Starting from strength 1 and counter 0, tick 1 sets strength 0 and counter 1, and tick 2
        // only resets the counter. Tick 3 sets strength 1 again, so each state lasts two ticks.
        if (ticker.hasElapsed()) {
            if (frameIndex == 0) {
                alpha = 1.0f - alpha;
                frameIndex = 1;
            } else {
                frameIndex = 0;
            }
        }
    }

    @Override
    protected void bindUniforms() {
        // Recomputed on every bind, so an orientation change between draws reaches the overlay.
        glHelper.computeOrientationMatrix(1.0f, orientation, matrix);
        GlUtils.setUniform1f(valueLocation, alpha);
        GlUtils.bindTexture(1, textureLocation, textureHandle, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, matrix, 0);
    }
}
