/*
 * A BaseOverlayFilter that differs only in loading the smiley drawable into overlayTexture when
 * loadTexture is called.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class SmileyFilter extends BaseOverlayFilter {

    SmileyFilter(GlContext context) {
        super(context, 22, 18);
    }

    @Override
    protected void loadTexture() {
        overlayTexture = GlUtils.loadTexture(R.drawable.smiley);
    }
}
