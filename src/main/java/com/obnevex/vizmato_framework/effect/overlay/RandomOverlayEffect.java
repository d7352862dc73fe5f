/*
 * Post-draw effect (id 34, shader 18) that blends the GlTexture.LEAK_ADD_BLEND texture over the
 * default mesh with a randomly changing strength. load links the program, looks up three uniforms
 * and loads the texture. Each draw picks a new intensity, prepares the draw and rebuilds the
 * overlay matrix from the current orientation and aspect ratio. It then writes the uniforms before
 * the indexed draw. unload deletes both the program and the texture.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class RandomOverlayEffect extends Effect {
    private final float[] overlayMatrix;
    private final float[] tempMat;
    private final float[] rotMat;

    private int valueLocation;
    private int textureLocation;
    private int mvpLocation;

    private int textureId;
    private float intensity;

    RandomOverlayEffect(RenderContext renderer) {
        super(renderer, 34, 18, DrawPhase.POST_DRAW);
        overlayMatrix = new float[16];
        tempMat = new float[16];
        rotMat = new float[16];
        intensity = 1.0f;
    }

    private void updateOverlayMatrix() {
        MatrixUtils.setIdentity(rotMat);
        MatrixUtils.setIdentity(tempMat);

        // Quarter turns (90 and 270) rotate by -π/2 and divide x by the aspect ratio; other
        // orientations rotate by +π/2 and divide y. An aspect ratio of 16/9 gives a scale of
        // 0.5625.
        if (orientation.isQuarterTurn()) {
            MatrixUtils.rotate(tempMat, rotMat, -1.570795f);
            MatrixUtils.setScale(new float[]{(1.0f / renderer.getAspectRatio()), 1, 1}, tempMat);
        } else {
            MatrixUtils.rotate(tempMat, rotMat, 1.570795f);
            MatrixUtils.setScale(new float[]{1, (1.0f / renderer.getAspectRatio()), 1}, tempMat);
        }
        MatrixUtils.multiply(rotMat, tempMat, overlayMatrix);
    }


    @Override
    public void load(boolean external) {
        super.load(external);
        this.valueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        this.textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        this.mvpLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        textureId = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.LEAK_ADD_BLEND);

    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        updateState();
        applyTransform(inputMatrix);
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, coordsStride, textureMatrix, geometry.texCoords, texelOffset, texelStride);
        // Rebuilt on every draw, so orientation and aspect ratio changes take effect on the next
        // frame.
        updateOverlayMatrix();
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    public void unload() {
        super.unload();
        // Runs after super.unload, so both the program and the overlay texture are deleted.
        GlUtils.deleteTexture(this.textureId);
    }

    @Override
    protected void updateState() {
        this.intensity = (float) Math.random();
        // Keeps intensity within [0.2, 1.0); for example, a random value of 0.5 gives 0.6.
        this.intensity = this.intensity * 0.8f + 0.2f;
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(valueLocation, intensity);
        // Binds the overlay texture with clamp-to-edge wrapping; overlayMatrix reaches the shader
        // as uOverlayMVPMatrix.
        GlUtils.bindTexture(1, textureLocation, textureId, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, overlayMatrix, 0);
    }
}
