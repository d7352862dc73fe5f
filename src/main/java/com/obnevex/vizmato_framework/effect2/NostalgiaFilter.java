/*
 * Configures the shared overlay filter with both an overlay texture and a tone-map texture for
 * this effect.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class NostalgiaFilter extends OverlayFilter {

    NostalgiaFilter(RenderContext renderContext) {
        super(503, renderContext, GlTexture.NOSTALGIA_OVERLAY, GlTexture.NOSTALGIA_TMAP);

    }

}
