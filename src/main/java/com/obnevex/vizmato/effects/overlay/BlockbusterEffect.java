/*
 * TextureOverlayEffect configured with the blockbuster overlay and tmap drawables, inheriting all
 * loading, binding and drawing unchanged.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmatp.R;

class BlockbusterEffect extends TextureOverlayEffect {

	BlockbusterEffect(GlContext renderer) {
	    super(510, renderer, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
	}

}
