package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

/**
 * Overlay filter using the heart drawable.
 */
class HeartEffect extends BaseOverlayFilter {

    HeartEffect(GlContext glHelper) {
        super(glHelper, 21, 18);
    }

    @Override
    public void loadProgram(boolean fullLoad) {
        super.loadProgram(fullLoad);
        // Runs after super.loadProgram so the program exists, then the texture loads and the zoom
        // resets.
        onLoad();
        loadOverlayTexture();
        resetZoom();
    }

    @Override
    protected void loadOverlayTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.heart);
    }
}
