/*
 * Sets up an overlay filter with a null first overlay and the TMAP_70S texture.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class Tmap70sEffect extends OverlayFilter {

    Tmap70sEffect(RenderContext context) {
        super(513, context, null, GlTexture.TMAP_70S);
    }

}
