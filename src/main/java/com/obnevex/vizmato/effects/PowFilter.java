package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class PowFilter extends BaseOverlayFilter {

    PowFilter(GlContext context) {
        super(context, 43, 18);
    }

    @Override
    public void loadProgram(boolean invalid) {
        // Each load re-reads the handles, then reloads the pow texture, then resets zoom.
        super.loadProgram(invalid);
        onLoad();
        loadTexture();
        resetZoom();
    }

    @Override
    protected void loadTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.pow);
    }
}
