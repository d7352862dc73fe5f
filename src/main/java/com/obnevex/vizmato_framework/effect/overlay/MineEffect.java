/*
 * Shows the BE_MINE texture as a zooming overlay built on OverlayEffectBase.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class MineEffect extends OverlayEffectBase {

    MineEffect(RenderContext rc) {
        super(rc, 42, 18);
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        // Order matters: fetchUniforms reads program.programId after super.load, and
        // resetAnimation restarts the zoom from scale 100.
        fetchUniforms();
        loadTexture();
        resetAnimation();
    }

    @Override
    protected void loadTexture() {
        textureId = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.BE_MINE);
    }

}
