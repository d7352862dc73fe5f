/*
 * Draws a single static overlay: loadTexture loads the wish texture, taking the overlay texture id
 * from the first slot of the result and the opacity from the second.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class WishEffect extends BaseOverlayFilter {

    WishEffect(GlContext glContext) {
        super(glContext, 47, 18);
    }

    @Override
    protected void loadTexture() {
        int[] textures = TextureLoader.loadTextures(TextureLoader.getContext(), GlTexture.XMAS_WISH);
        overlayTexture = textures[0];
        opacity = textures[1];
    }
}
