/*
 * Draws the geometry with a second texture, SHADOW, that slides across under a built overlay
 * matrix. A 30-tick FrameRateLimiter moves a horizontal offset that wraps round. Each draw
 * rebuilds the matrix from that offset, the current orientation and the renderer aspect ratio,
 * then uploads it with a fixed cValue of 0.7. The texture is loaded in load and deleted in unload.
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

class SlideOverlayEffect extends Effect {

    private final FrameRateLimiter rateLimiter = FrameRateLimiter.create(30);
    private final float[] overlayMatrix = new float[16];
    /**
     * Scratch matrices allocated once and reused on every draw rather than per frame.
     */
    private final float[] tmp = new float[16];
    private final float[] tmp2 = new float[16];
    private final float[] tmp3 = new float[16];
    /**
     * Starts at 1.0; later cycles restart from 1.2.
     */
    private float offset = 1.0f;
    private int overlayTexture;
    private int cValueLocation;
    private int textureLocation;
    private int mvpMatrixLocation;

    SlideOverlayEffect(RenderContext mRenderer) {
        super(mRenderer, 31, 18, DrawPhase.POST_DRAW);
    }

    // Builds the overlay matrix: slide by the current offset, then rotate a quarter turn and stretch
    private void prepareOverlayMatrix() {
        MatrixUtils.setIdentity(tmp2);
        MatrixUtils.setIdentity(tmp);
        // Translation by minus the offset, so the overlay moves the opposite way to the offset.
        MatrixUtils.setTranslation(new float[]{-offset, -0.0f, 0.0f}, tmp3);
        MatrixUtils.multiply(tmp2, tmp3, tmp);
        // Quarter-turn orientations rotate by -π/2 and divide x by the aspect ratio; other
        // orientations rotate by +π/2 and divide the y factor of 2 by it.
        if (orientation.isQuarterTurn()) {
            MatrixUtils.rotate(tmp, tmp2, -1.570795f);
            MatrixUtils.setScale(new float[]{1.0f / renderer.getAspectRatio(), 2.0f, 1.0f}, tmp);
        } else {
            MatrixUtils.rotate(tmp, tmp2, 1.570795f);
            MatrixUtils.setScale(new float[]{1.0f, 2.0f / renderer.getAspectRatio(), 1.0f}, tmp);
        }
        MatrixUtils.multiply(tmp2, tmp, overlayMatrix);
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);

        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpMatrixLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SHADOW);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {

        updateState();
        applyTransform(texMatrix);

        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, vertexStride,
                texMatrix2, geometry.texCoords, texCoordsPerVertex,
                texStride);
        // Built after updateState, so it uses this frame's offset, and before applyUniforms, which
        // uploads it.
        prepareOverlayMatrix();
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    public void unload() {
        super.unload();
        // Frees the texture loaded in load, after the base has unloaded.
        GlUtils.deleteTexture(overlayTexture);
    }

    @Override
    protected void updateState() {
        if (rateLimiter.tryTick()) {
            // From 1.0 the offset steps 0.76, 0.52 and so on down to -1.64, which is at most -1.5,
            // so it restarts at 1.2; from 1.2 it reaches -1.68 after 12 ticks.
            offset -= 0.24f;
            if (offset <= -1.5f) {
                offset = 1.2f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueLocation, 0.7f);
        // Binds to unit 1 with REPEAT wrap, so slid coordinates outside 0 to 1 repeat the texture.
        GlUtils.bindTexture(1, textureLocation, overlayTexture, WrapMode.REPEAT);
        GlUtils.setUniformMatrix(mvpMatrixLocation, 1, false, overlayMatrix, 0);
    }

}
