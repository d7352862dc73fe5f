/*
 * A BaseOverlayFilter whose only own work is loading the pow drawable into overlayTexture when
 * loadTexture is called.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class PowFilter extends BaseOverlayFilter {

    PowFilter(GlContext context) {
        super(context, 43, 18);
    }

    @Override
    protected void loadTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.pow);
    }
}
