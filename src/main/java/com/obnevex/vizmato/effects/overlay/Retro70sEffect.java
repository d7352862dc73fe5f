package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class Retro70sEffect extends TextureOverlayEffect {


    Retro70sEffect(GlContext context) {
        //no overlay texture, only the tmap
        super(513, context, -1, R.drawable.tmap_70s);
    }
}
