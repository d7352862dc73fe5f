/*
 * Configures TextureOverlayEffect with the eightmm_tmap drawable and -1 in place of the overlay
 * drawable that HauntedEffect passes.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class EightmmEffect extends TextureOverlayEffect {

    EightmmEffect(GlContext context) {
        super(516, context, -1, R.drawable.eightmm_tmap);
    }

}
