/*
 * Configures TextureOverlayEffect with a first overlay drawable and the haunted_tmap drawable.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class HauntedEffect extends TextureOverlayEffect {

    HauntedEffect(GlContext context) {
        super(502, context, R.drawable.haunted1_overlay, R.drawable.haunted_tmap);
        // A second overlay drawable is set through the inherited field after the superclass
        // constructor has run.
        overlay2ResId = R.drawable.haunted2_overlay;
    }

}
