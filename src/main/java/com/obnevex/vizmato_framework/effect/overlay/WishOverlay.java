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
        // Uniforms are fetched first, then the textures are loaded, and the animation is reset
        // last.
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        // XMAS_WISH must yield at least two textures: index 0 is the image and index 1 is the
        // mask.
        int[] textures = TextureLoader.loadTextures(TextureLoader.getDefaultContext(), GlTexture.XMAS_WISH);
        textureId = textures[0];
        maskTextureId = textures[1];
    }
}
