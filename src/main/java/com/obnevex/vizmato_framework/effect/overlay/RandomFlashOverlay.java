/*
 * Post-draw overlay that draws the GHOST texture on its own geometry with a cValue uniform drawn
 * at random on every draw, giving a flicker without a frame-rate limiter. load looks up the
 * uniforms and loads the texture, and unload deletes it.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class RandomFlashOverlay extends Effect {
    private final float[] _matTex = new float[16];
    private final float[] _matMVP = new float[16];
    private final float[] _matTmp = new float[16];
    private int _hProgram;
    private int _texture;
    private int _mvpMatrix;
    private int _sTexture0;
    private float _alpha = 1.0f;

    RandomFlashOverlay(RenderContext renderContext) {
        super(renderContext, 27, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        // _hProgram holds the cValue location. The lookups follow super.load because they read
        // program.programId.
        _hProgram = GlUtils.getUniformLocation(program.programId, "cValue");
        _sTexture0 = GlUtils.getUniformLocation(program.programId, "sTexture0");
        _mvpMatrix = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        _texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GHOST);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride, float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {
        _alpha = (float) Math.random();
        // Maps Math.random()'s [0, 1) to [0.2, 0.7). For example, 0.6 becomes 0.5.
        _alpha = (0.5f*_alpha) + 0.2f;

        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, stride, texture,
                geometry.texCoords, offsetTex, strideTex);

        // _matTex is rebuilt here, before applyUniforms uploads it as uOverlayMVPMatrix.
        renderer.buildMatrix(1.0f, orientation, _matTex);
        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    public void unload() {
        super.unload();
        // Releases the texture created in load.
        GlUtils.deleteTexture(_texture);
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(_hProgram, _alpha);

        // Binds the texture to the sTexture0 sampler with clamp-to-edge wrapping.
        GlUtils.bindTexture(1, _sTexture0, _texture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(_mvpMatrix, 1, false, _matTex, 0);
    }

}
