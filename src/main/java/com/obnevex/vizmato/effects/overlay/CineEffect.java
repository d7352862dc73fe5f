/*
 * Cine overlay-and-tmap variant of TextureOverlayEffect that also sets an integer "rotation"
 * shader flag, located when resources load and written whenever the inherited draw binds textures.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.effects.DrawPhase;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmatp.R;

class CineEffect extends TextureOverlayEffect {

	private int rotationLocation;

	CineEffect(GlContext renderer) {
		super(514, renderer, R.drawable.cine_overlay, R.drawable.cine_tmap);
	}

	@Override
	protected void loadResources() {
		super.loadResources();

		rotationLocation = GlUtils.getUniformLocation(program.handle, "rotation");
	}

	@Override
	protected void bindTextures() {
		super.bindTextures();

		boolean isRotated;
		// In the pre-draw phase the flag is 1 only for a landscape angle that is not inverted.
		if( stage.getDrawPhase() == DrawPhase.PRE_DRAW ) {
			isRotated = !angle.getInverted() && angle.isLandscape();
		} else {
			isRotated = angle.getInverted() ? angle.isLandscape() : angle.isLandscape();
		}

		GlUtils.setUniform1i(rotationLocation, isRotated ? 1 : 0);
	}

}
