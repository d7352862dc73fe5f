/*
 * Overlay effect with ID 511 that passes its overlay and tmap drawables to TextureOverlayEffect.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class EpicFilter extends TextureOverlayEffect {
    EpicFilter(final GlContext context) {
        super(511, context, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
