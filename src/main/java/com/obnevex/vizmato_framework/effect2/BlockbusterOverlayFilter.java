/*
 * Runs the shared overlay filter with program id 510, the BLOCKBUSTER_OVERLAY texture and the
 * BLOCKBUSTER_TMAP texture.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class BlockbusterOverlayFilter extends OverlayFilter {

    BlockbusterOverlayFilter(RenderContext pipeline) {
        super(510, pipeline, GlTexture.BLOCKBUSTER_OVERLAY, GlTexture.BLOCKBUSTER_TMAP);
    }
}
