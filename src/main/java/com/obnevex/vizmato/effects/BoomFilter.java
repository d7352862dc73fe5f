/*
 * Static overlay effect with id 20 and shader 18 that only supplies the boom drawable as the
 * texture BaseOverlayFilter zooms and draws.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class BoomFilter extends BaseOverlayFilter {
	BoomFilter(GlContext glContext) {
		super(glContext, 20, 18);
	}

	@Override
	protected void loadTexture() {
		overlayTexture = GlUtils.loadTexture(
				R.drawable.boom
		);
	}
}
