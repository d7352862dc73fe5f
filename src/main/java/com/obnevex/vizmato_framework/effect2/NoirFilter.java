/*
 * Configures the shared overlay filter with only a tone-map texture, passing null as the overlay
 * argument.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class NoirFilter extends OverlayFilter {

    NoirFilter(RenderContext renderContext) {
        super(509, renderContext, null, GlTexture.NOIR_TMAP);
    }

}
