/*
 * Computes the overlay matrix for frame-sequence effects whose overlay must keep its aspect ratio.
 * It does this by overriding applyScale, which FrameSequenceFilter.bindUniforms calls on each draw
 * before uploading mvpMatrix3. Before the GlContext scale factors, the x scale is 1. The y scale
 * is opacity combined with the GlContext aspect ratio: divided by it for landscape and multiplied
 * by it for portrait. Subclasses may set offsetX and offsetY to shift the overlay.
 */
package com.obnevex.vizmato.effects;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.MatrixUtils;

abstract class AspectFitFilter extends FrameSequenceFilter {
	private static final String TAG2 = AspectFitFilter.class.getSimpleName();
	/**
	 * Zero leaves that axis untranslated; any other value is adjusted by the scaled size in
	 * applyScale.
	 */
	protected float offsetX = 0f;
	protected float offsetY = 0f;
	private final float[] tempMatrixA = new float[16];
	private final float[] tempMatrixB = new float[16];
	private final float[] scaleVector = new float[3];
	/**
	 * Read once from the viewport in the constructor and used only in preview; render output
	 * checks orientation instead.
	 */
	private final boolean portrait;

	AspectFitFilter(GlContext glContext, int effectId) {
		super(glContext, effectId);
		final Rect frameSize = glHelper.getViewport();
		// Portrait when the viewport's right coordinate is smaller than its bottom, e.g. a 720 by
		// 1280 rect at the origin.
		portrait = frameSize.right < frameSize.bottom;
	}

	@Override
	protected void applyScale() {
		final float overlayAspect = glHelper.getAspectRatio();

		MatrixUtils.setIdentity(mvpMatrix3);
		MatrixUtils.setIdentity(tempMatrixA);
		MatrixUtils.setIdentity(tempMatrixB);

		// Example: with aspect ratio 2 and opacity 1, the landscape branch gives y scale 0.5 and
		// the portrait branch gives 2.
		if (glHelper.isPreview()) {
			if (!portrait) {
				scaleVector[0] = 1.0f;
				scaleVector[1] = opacity / overlayAspect;
				scaleVector[2] = 1.0f;
			} else {
				scaleVector[0] = 1.0f;
				scaleVector[1] = opacity * overlayAspect;
				scaleVector[2] = 1.0f;
			}

		} else {
			if (orientation.isLandscape()) {
				scaleVector[0] = 1.0f;
				scaleVector[1] = opacity / overlayAspect;
				scaleVector[2] = 1.0f;

			} else {
				scaleVector[0] = 1.0f;
				scaleVector[1] = opacity * overlayAspect;
				scaleVector[2] = 1.0f;
			}
		}

		// a non-zero offset is pulled back by the scaled size on its side
		float tX = 0;
		float tY = 0;

		if (offsetX != 0.0f) {
			// Example: offsetX 0.75 with x scale 1 gives tX -0.25, and offsetX -0.75 gives 0.25.
			tX = offsetX > 0.0f ? (offsetX - scaleVector[0]) : (offsetX + scaleVector[0]);
		}

		if (offsetY != 0.0f) {
			tY = offsetY > 0.0f ? (offsetY - scaleVector[1]) : (offsetY + scaleVector[1]);
		}

		// The translation above used the scale before the GlContext scale factors, which are applied
		// only from here on.
		scaleVector[0] = glHelper.getScaleX() * scaleVector[0];
		scaleVector[1] = glHelper.getScaleY() * scaleVector[1];

		// Negating both axes turns the overlay half a turn; this happens only for flipped portrait
		// output, never in preview.
		if (!glHelper.isPreview())
			if (orientation.isFlipped() && !orientation.isLandscape()){
				scaleVector[0] = -1.0f * scaleVector[0];
				scaleVector[1] = -1.0f * scaleVector[1];
			}

		// The scratch arrays avoid allocating on each frame; each call writes into one of the
		// three arrays, so the call order decides what mvpMatrix3 holds when bindUniforms uploads
		// it.
		MatrixUtils.translate(tempMatrixA, mvpMatrix3, tX, tY);
		MatrixUtils.scale(scaleVector, tempMatrixB);
		MatrixUtils.multiply(mvpMatrix3, tempMatrixB, tempMatrixA);
		MatrixUtils.setRotation(orientation.getAngleRadians(), tempMatrixB);
		MatrixUtils.multiply(tempMatrixA, tempMatrixB, mvpMatrix3);
	}
}
