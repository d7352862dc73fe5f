/*
 * An OverlayEffectBase that shows the POW texture. load runs the base load, fetches uniforms,
 * loads the texture into the inherited textureId field and resets the animation, in that order.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class PowEffect extends OverlayEffectBase {

    PowEffect(RenderContext renderer) {
        super(renderer, 43, 18);
    }

    @Override
    public void load(boolean hasBegun) {
        super.load(hasBegun);
        fetchUniforms();
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
            textureId = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.POW);
    }
}
