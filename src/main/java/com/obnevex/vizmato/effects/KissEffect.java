/*
 * Overlay filter built with ids 23 and 18, whose overlay texture is loaded from the kiss drawable.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class KissEffect extends BaseOverlayFilter {

    KissEffect(GlContext glHelper) {
        super(glHelper, 23, 18);
    }

    @Override
    protected void loadTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.kiss);
    }
}
