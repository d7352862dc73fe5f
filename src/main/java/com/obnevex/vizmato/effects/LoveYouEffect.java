/*
 * Overlay filter built with ids 41 and 18 that loads its images through TextureLoader.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class LoveYouEffect extends BaseOverlayFilter {

    LoveYouEffect(GlContext glHelper) {
        super(glHelper, 41, 18);
    }

    @Override
    protected void loadTexture() {
        // The first returned handle becomes the overlay texture, and the second is stored in
        // opacity.
        final int[] handles = TextureLoader.loadTextures(TextureLoader.getContext(), GlTexture.LOVE_YOU);
        overlayTexture = handles[0];
        opacity = handles[1];
    }
}
