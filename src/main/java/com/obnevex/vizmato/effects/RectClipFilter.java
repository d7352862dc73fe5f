/*
 * Copies a rectangle of the current framebuffer into its own texture on each draw and draws with
 * that texture bound as the overlay. The rectangle comes from glHelper.getBounds. It is read when
 * the program loads and again whenever glHelper reports it dirty, and each read clears the bounds
 * with resetBounds. A rectangle starting at a negative coordinate is trimmed by padding, and
 * glHelper's size and offset are set to match.
 */
package com.obnevex.vizmato.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;

import java.nio.FloatBuffer;

class RectClipFilter extends Effect {
	private static final String TAG3 = RectClipFilter.class.getSimpleName();

	private int cValueHandle;
	private int textureHandle;
	private int overlayTexture;
	private final  float[] identityMatrix = new float[16];
	private int mvpHandle;

	int width = 0;
	int height = 0;
	int left = 0;
	int top = 0;
	private int padLeft = 0;
	private int padTop = 0;



	RectClipFilter(GlContext glContext){
		super(glContext, 15, 18, DrawPhase.PRE_DRAW);
	}

	/**
	 * Example: bounds with left -20, top 10 and width 200 give padLeft 20 and padTop 0, so 180
	 * columns are copied.
	 */
	private void updateRect() {
		final Rect frameRect = glHelper.getBounds();
		width = frameRect.width();
		height = frameRect.height();
		left = frameRect.left;
		top = frameRect.top;

		glHelper.resetBounds();

		padLeft = 0;
		padTop = 0;
		if (left < 0)
			padLeft = -left;

		if (top < 0)
			padTop = -top;
	}

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);

		cValueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
		textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
		mvpHandle  = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");

		// Created once per program load, and draw copies into this texture rather than allocating
		// one on each frame.
		overlayTexture = GlContext.createFrameTexture();

		Matrix.setIdentityM(identityMatrix, 0);
		updateRect();
	}

	@Override
	public void draw(
			float[] mvpMatrix,
			FloatBuffer vertexCoords,
			int coordsPerVertex,
			int vertexStride,
			float[] textureMatrix,
			FloatBuffer texCoords,
			int texCoordStride, int texId) {
		computeTransform(mvpMatrix);
		glHelper.applyProgram(
				program,
				mvpMatrix,
				vertexCoords,
				vertexStride,
				textureMatrix,
				texCoords,
				texCoordStride,
				texId
		);


		GlUtils.setUniform1f(cValueHandle, 0.59f);
		GlUtils.bindTexture(1, textureHandle, overlayTexture, TextureFilter.CLAMP_TO_EDGE);

		// overlay uses the texture matrix without its translation
		float[] overlayMatrix = textureMatrix.clone();
		overlayMatrix[13] = 0.0f; overlayMatrix[12] = 0.0f;

		GlUtils.setUniformMatrix(mvpHandle, 1, false, overlayMatrix, 0);




		// Checked before copying so that a changed rectangle applies to this frame.
		if (glHelper.isDirty())
			updateRect();

		if (left >= 0 && top >= 0) {
			// Example: left 10, top 5, width 100 and height 50 pass 10, 5, 110 and 55, the far
			// edges rather than sizes.
			GlUtils.copyToTexture(overlayTexture,
					left,
					top,
					left + width,
					top + height);

		} else {
			// Either coordinate being negative takes this path, and a non-negative one keeps zero
			// padding.
			glHelper.setSize(width - padLeft, height - padTop);
			glHelper.setOffset(left, top, false);

			GlUtils.copySubImageToTexture(overlayTexture,
					padLeft,
					padTop,
					width - padLeft,
					height - padTop);
		}

		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}
}
