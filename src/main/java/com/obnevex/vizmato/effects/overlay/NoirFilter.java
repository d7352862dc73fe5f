/*
 * Configures a texture-overlay effect with no overlay image (-1), only noir_tmap.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class NoirFilter extends TextureOverlayEffect {

    NoirFilter(GlContext context) {
        super(509, context, -1, R.drawable.noir_tmap);
    }

}
