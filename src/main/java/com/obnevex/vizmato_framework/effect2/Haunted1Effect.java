/*
 * Sets up an overlay filter with HAUNTED1_OVERLAY and HAUNTED_TMAP, then assigns HAUNTED2_OVERLAY
 * as the second overlay.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class Haunted1Effect extends OverlayFilter {

    Haunted1Effect(RenderContext context) {
        super(502, context, GlTexture.HAUNTED1_OVERLAY, GlTexture.HAUNTED_TMAP);
        this.overlay2Resource = GlTexture.HAUNTED2_OVERLAY;
    }

}
