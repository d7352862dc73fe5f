/*
 * Static overlay effect with id 42 and shader 18 whose only work is supplying the BE_MINE texture
 * that BaseOverlayFilter zooms and draws.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class BeMineFilter extends BaseOverlayFilter {
	BeMineFilter(GlContext glContext) {
		super(glContext, 42, 18);
	}

	@Override
	protected void loadTexture() {
		overlayTexture = TextureLoader.loadTexture(
				TextureLoader.getContext(),
				GlTexture.BE_MINE
		);
	}
}
