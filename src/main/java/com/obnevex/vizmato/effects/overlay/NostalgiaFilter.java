/*
 * Configures a texture-overlay effect with the nostalgia_overlay and nostalgia_tmap drawables.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class NostalgiaFilter extends TextureOverlayEffect {

    NostalgiaFilter(GlContext context) {
        super(503, context, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }

}
