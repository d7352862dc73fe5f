package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

/**
 * With no tone map (-1), only sTexture0 on unit 2 is looked up and bound.
 */
class SepiaEffect extends TextureOverlayEffect {

	SepiaEffect(GlContext renderer) {
	    super(515, renderer, R.drawable.sepia_overlay, -1);
	}

}
