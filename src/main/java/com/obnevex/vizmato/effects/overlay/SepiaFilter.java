/*
 * Configures a texture-overlay effect with the sepia_overlay and sepia_tmap drawables.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class SepiaFilter extends TextureOverlayEffect {

    SepiaFilter(GlContext context) {
        super(506, context, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
