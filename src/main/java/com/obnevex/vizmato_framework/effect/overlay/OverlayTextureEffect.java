/*
 * Overlay effect (id 41, shader 18) that, on load, links the program, fetches uniforms, loads the
 * GlTexture.LOVE_YOU texture and then resets the animation, in that order.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class OverlayTextureEffect extends OverlayEffectBase {
    OverlayTextureEffect(RenderContext renderer) {
        super(renderer, 41, 18);
    }

    @Override
    public void load(boolean external) {
        super.load(external);
        fetchUniforms();

        loadTexture();

        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        int[] res = TextureLoader.loadTextures(TextureLoader.getContext(), GlTexture.LOVE_YOU);
        textureId = res[0];
        // The loader's second array element becomes the inherited scale factor that applyTransform
        // reads.
        scale = res[1];
    }
}
