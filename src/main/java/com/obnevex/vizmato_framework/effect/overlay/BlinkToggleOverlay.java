/*
 * Draws a textured overlay on the effect's own geometry and makes its cValue uniform blink between
 * 1 and 0. load looks up three uniform locations and loads the HORROR texture, and unload deletes
 * that texture. Each draw advances the blink state, applies the transform, prepares the program,
 * sets the uniforms and then draws the index buffer.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class BlinkToggleOverlay extends Effect {
    private final float[] _matTex = new float[16];
    private final float[] _matMVP = new float[16];
    private final float[] _matTmp = new float[16];

    private final FrameRateLimiter _frameRateLimiter = FrameRateLimiter.create(25);

    private int _hProgram;
    private int _sTexture0;
    private int _mvpMatrix;
    private int _texture;

    private int _toggle = 0;
    private float _alpha = 1.0f;

    BlinkToggleOverlay(RenderContext renderContext) {

        super(renderContext, 26, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        // _hProgram holds the location of cValue, not a program id. These lookups run after
        // super.load because they read program.programId.
        _hProgram = GlUtils.getUniformLocation(program.programId, "cValue");
        _sTexture0 = GlUtils.getUniformLocation(program.programId, "sTexture0");
        _mvpMatrix = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        _texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.HORROR);
    }

    @Override
    public void unload() {
        super.unload();
        // The texture is created on every load and released only here, so load and unload calls
        // must stay paired.
        GlUtils.deleteTexture(_texture);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride,
                     float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {

        updateState();
        applyTransform(matrix);
        // Draws the effect's own geometry vertices and texCoords instead of the fbVertex and
        // fbTexture arguments.
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, stride,
                texture, geometry.texCoords, offsetTex, strideTex);

        applyUniforms();
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void updateState() {
        if(_frameRateLimiter.tryTick()) {
            // _toggle makes _alpha change only on every second successful tick. Starting from 1,
            // the ticks leave _alpha at 0, 0, 1, 1, 0, and so on.
            if (_toggle == 0) {
                _alpha = 1f - _alpha;
                _toggle = 1;
            } else {
                _toggle = 0;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        // Rebuilds _matTex from scale 1.0 and the current orientation on every call, so the
        // uOverlayMVPMatrix uploaded below follows orientation changes.
        renderer.buildMatrix(1.0f, orientation, _matTex);
        GlUtils.setUniform1f(_hProgram, _alpha);

        GlUtils.bindTexture(1, _sTexture0, _texture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(_mvpMatrix, 1, false, _matTex, 0);
    }

}
