/*
 * Draws the geometry with the SHAPES texture bound on unit 1 and two random integer choices sent
 * as the float uniforms cValueH and cValueV. A FrameRateLimiter created with 20 gates how often
 * the choices change; between ticks, the last pair is sent again. The texture is loaded in load
 * after the uniform lookups and deleted in unload.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class TileShuffleEffect extends Effect {

    private int textureLocation;
    private int cValueHLocation;
    private int cValueVLocation;
    /**
     * Its own texture id for SHAPES, set in load and freed in unload.
     */
    private int textureId;
    /**
     * shuffleH is 0, 1 or 2 and shuffleV is 0 or 1, both 0 until the first tick.
     */
    private int shuffleH;
    private int shuffleV;
    private final float[] tmp = new float[16];
    private final float[] tmp2 = new float[16];

    private final Random random = new Random();
    private final FrameRateLimiter limiter = FrameRateLimiter.create(20);

    TileShuffleEffect(RenderContext renderer) {
        super(renderer, 37, 26, DrawPhase.POST_DRAW);
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);
        fetchUniforms();
        textureId = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SHAPES);
    }

    @Override
    public void draw(float[] texMatrix, FloatBuffer vBuf, int coordsPerVertex,
                     int vertexStride, float[] texMatrix2, FloatBuffer texBuffer,
                     int texCoordsPerVertex, int texStride) {
        updateState();
        applyTransform(texMatrix);
        // Uses the effect's own geometry buffers instead of the vBuf and texBuffer passed in.
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, vertexStride,
                texMatrix2, geometry.texCoords, texCoordsPerVertex,
                texStride);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount,
                geometry.indexBuffer);
    }

    @Override
    public void unload() {
        super.unload();
        GlUtils.deleteTexture(textureId);
    }

    @Override
    protected void updateState() {

        if (limiter.tryTick()) {
            // nextInt(3) and nextInt(2) exclude their bound, so the pair has six possible values,
            // picked afresh on each tick and possibly the same as before.
            shuffleH = random.nextInt(3);
            shuffleV = random.nextInt(2);
        }

    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(cValueHLocation, (float) shuffleH);
        GlUtils.setUniform1f(cValueVLocation, (float) shuffleV);
        // CLAMP_TO_EDGE repeats edge texels instead of wrapping.
        GlUtils.bindTexture(1, textureLocation, textureId, WrapMode.CLAMP_TO_EDGE);
    }

    @Override
    protected void fetchUniforms() {

        cValueHLocation = GlUtils.getUniformLocation(program.programId, "cValueH");
        cValueVLocation = GlUtils.getUniformLocation(program.programId, "cValueV");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
    }
}
