/*
 * Configures the shared overlay filter with both an overlay texture and a tone-map texture for
 * this effect.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class SepiaFilter extends OverlayFilter {

    SepiaFilter(RenderContext renderContext) {
        super(506, renderContext, GlTexture.SEPIA_OVERLAY, GlTexture.SEPIA_TMAP);
    }

}
