/*
 * Configures a texture-overlay effect with no overlay image (-1), only oldschool_tmap.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class OldSchoolFilter extends TextureOverlayEffect {

    OldSchoolFilter(GlContext context) {
        super(512, context, -1, R.drawable.oldschool_tmap);
    }

}
