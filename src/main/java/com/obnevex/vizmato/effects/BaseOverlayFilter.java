/*
 * Draws one overlay texture over the frame with a zoom animation. loadProgram locates the
 * uniforms, has the subclass load overlayTexture, then resets the zoom. Each draw applies the
 * program, sets opacity, uploads the overlay uniforms built from zoom2 and draws the mesh. Only
 * then does it advance the zoom, so the first frame uses the reset value. The zoom divides down
 * from 100 to 1.6, then grows by 5% per step until it passes 2.4, after which it stops changing.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;

import java.nio.FloatBuffer;

abstract class BaseOverlayFilter extends Effect {
	private int cValueHandle;

	/**
	 * Zoom factor passed to computeOrientationMatrix; it keeps its last value once zoomActive is
	 * false.
	 */
	private float zoom2;
	private boolean zoomingIn;
	private boolean zoomActive;


	private int textureHandle;
	private int mvpHandle;

	protected int overlayTexture;

	private final float[] mvpMatrix2 = new float[16];
	/**
	 * Divisor for the shrinking phase; it drops by 0.01 per step while above 1.05, so each step
	 * shrinks the zoom less than the one before.
	 */
	private float zoomDecay = 1.7f;

	private final FrameTimer ticker = FrameTimer.forFps(60);

	protected float opacity = 1.0f;

	BaseOverlayFilter(GlContext glContext, int effectId, int shaderId) {
		super(glContext, effectId, shaderId, DrawPhase.POST_DRAW);
	}

	private void drawOverlay(float[] textureMatrix) {
		glHelper.computeOrientationMatrix(zoom2, orientation, mvpMatrix2);

		GlUtils.setUniform1f(cValueHandle, 0.80f);
		GlUtils.bindTexture(1, textureHandle, overlayTexture, TextureFilter.CLAMP_TO_EDGE);

		GlUtils.setUniformMatrix(mvpHandle,1,false, mvpMatrix2, 0);

	}

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);

		onLoad();
		loadTexture();
		resetZoom();
	}

	abstract protected void loadTexture();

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
				this.mvpMatrix,
				vertexCoords,
				vertexStride,
				textureMatrix,
				texCoords,
				texCoordStride,
				texId
		);

		glHelper.setOpacity(opacity);
		drawOverlay(textureMatrix);

		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
		onPreDraw();
	}

	@Override
	public void releaseProgram() {
		super.releaseProgram();

		GlUtils.deleteTexture(overlayTexture);
	}

	@Override
	protected void onPreDraw() {
		if (zoomActive) {
			// at most three zoom steps per frame
			int ticksElapsed = this.ticker.consumeTicks(false);

			if (ticksElapsed > 3){
				ticksElapsed = 3;
			}

			for (int i = 0; i < ticksElapsed; ++i){

				if (zoomingIn) {
					// Example from a reset: 100 / 1.7 gives about 58.8, and the divisor becomes
					// 1.69.
					zoom2 /= zoomDecay;
					if (zoomDecay > 1.05f)
						zoomDecay -=0.01f;

					if (zoom2 < 1.6f) {
						zoom2 = 1.6f;
						zoomingIn = false;
					}
				} else {
					// Starting from 1.6 this takes nine steps to pass 2.4, since 1.6 × 1.05^9 is
					// about 2.48 while eight steps give about 2.36.
					zoom2 *= 1.05f;

					if (zoom2 > 2.4f) {
						zoomActive = false;
					}
				}
			}
		}

	}



	@Override
	protected void onLoad() {
		cValueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
		textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
		mvpHandle  = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
	}

	/**
	 * Called from loadProgram, so reloading the program replays the animation from the start.
	 */
	protected void resetZoom() {
		zoom2 = 100f;
		zoomDecay = 1.7f;
		zoomingIn = true;
		zoomActive = true;
	}
}
