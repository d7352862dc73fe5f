/*
 * Overlay on OverlayEffectBase whose only choice is the HEART texture. Its load runs the base
 * load, the uniform lookup, the texture load and the animation reset in that order.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class HeartOverlay extends OverlayEffectBase {

    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        fetchUniforms();
        loadTexture();
        resetAnimation();

    }

    @Override
    protected void loadTexture() {
        // Stores the id in the inherited textureId field.
        textureId = TextureLoader.loadTexture(TextureLoader.getContext(),
                GlTexture.HEART);
    }

    HeartOverlay(RenderContext renderContext) {

        super(renderContext, 21, 18);
    }
}
