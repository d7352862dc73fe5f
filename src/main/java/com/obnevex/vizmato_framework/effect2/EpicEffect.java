/*
 * Overlay filter with id 511 that passes the EPIC overlay and tone-map textures to OverlayFilter
 * and adds no code of its own.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class EpicEffect extends OverlayFilter {
    EpicEffect(RenderContext renderContext) {
        super(511, renderContext, GlTexture.EPIC_OVERLAY, GlTexture.EPIC_TMAP);
    }
}
