/*
 * Runs the shared overlay filter with program id 515 and only SEPIA_OVERLAY, so no TMAP texture is
 * loaded or bound.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class SepiaOverlayFilter extends OverlayFilter {

    SepiaOverlayFilter(RenderContext pipeline) {
        super(515, pipeline, GlTexture.SEPIA_OVERLAY, null);
    }
}
