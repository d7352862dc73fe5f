/*
 * Shows the heart drawable as the overlay of BaseOverlayFilter, which this class configures only
 * by supplying that texture in loadTexture.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class HeartEffect extends BaseOverlayFilter {

    HeartEffect(GlContext glHelper) {
        super(glHelper, 21, 18);
    }

    @Override
    protected void loadTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.heart);
    }
}
