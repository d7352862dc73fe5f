/*
 * Sets up an overlay filter that passes null as its first overlay and uses the EIGHTMM_TMAP
 * texture.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class Overlay516Filter extends OverlayFilter {

    Overlay516Filter(RenderContext context) {
        super(516, context, null, GlTexture.EIGHTMM_TMAP);
    }

}
