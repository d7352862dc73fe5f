/*
 * Shows the single XMAS_WISH texture as an overlay on OverlayEffectBase. load runs the base load,
 * fetches uniforms, loads the texture together with its scale, and resets the animation, in that
 * order.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class WishOverlay extends OverlayEffectBase {

    WishOverlay(RenderContext context) {
        super(context, 47, 18);
    }

    @Override
    public void load(boolean continuePlayback) {
        super.load(continuePlayback);
        fetchUniforms();
        loadTexture();
        // The reset runs last, once textureId and scale have been set.
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        // Index 0 is the texture of XMAS_WISH and index 1 its size, drawn as the scale.
        int[] textures = TextureLoader.loadTextures(TextureLoader.getContext(), GlTexture.XMAS_WISH);
        textureId = textures[0];
        scale = textures[1];
    }
}
