/*
 * Three-layer animated overlay: each layer texture is placed by its own matrix, built from a
 * horizontal offset and a vertical position that advances at a per-layer speed on ticks of a 30
 * fps frame timer. Each draw first builds the three matrices, using a viewport-shaped layout in
 * preview and an orientation-and-scale layout otherwise. The forward direction uses the rotated
 * builders. applyUniforms then advances the layers, binds the textures and uploads the matrices,
 * and the order of stage and quad depends on isReverse.
 */
package com.obnevex.vizmato.effects.overlay;

import android.graphics.Rect;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends GlEffect {

	private final Random random;
	/**
	 * Per-layer horizontal offset, set once to -1 or 0 by initParticles.
	 */
	private final float[] particleDirX = new float[3];
	/**
	 * Per-layer vertical position; it starts at -1 and only grows, since nothing resets it after
	 * construction.
	 */
	private final float[] particleY = new float[3];
	/**
	 * Added to particleY on each timer tick; after 10 ticks layer 0 sits at -1 + 1.44 = 0.44 while
	 * layer 2 is at -0.64.
	 */
	private final float[] particleSpeed = { 0.144f, 0.072f, 0.036f };
	private final float[] baseMatrix;
	private final float[] scaleMatrix;
	private final float[] rotMatrix;
	private final float[][] particleMatrices;
	private int snowfall1Texture;
	private int snowfall2Texture;
	private int snowfall3Texture;
	private int tmapTexture;
	private int tmapLocation;
	private int texture1Location;
	private int texture2Location;
	private int texture3Location;
	private int[] matrixLocations = new int[3];
	private final FrameTimer frameTimer = FrameTimer.forFps(30);

	SnowfallEffect(GlContext renderer) {
		super(518, renderer);
		random           = new Random();
		baseMatrix = new float[16];
		scaleMatrix = new float[16];
		rotMatrix = new float[16];
		particleMatrices = new float[3][16];
		initParticles();
	}

	/**
	 * Queries locations on program.handle, so it runs only after a successful base prepare;
	 * textures come from TextureLoader rather than GlUtils.
	 */
	private void initHandles() {
		snowfall1Texture    = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL1);
		snowfall2Texture    = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL2);
		snowfall3Texture    = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL3);
		tmapTexture      = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_CHRISTMAS_TMAP);

		tmapLocation = GlUtils.getUniformLocation(program.handle, "sTextureTM");
		texture1Location = GlUtils.getUniformLocation(program.handle, "sTexture1");
		texture2Location = GlUtils.getUniformLocation(program.handle, "sTexture2");
		texture3Location = GlUtils.getUniformLocation(program.handle, "sTexture3");

		matrixLocations[0] = GlUtils.getUniformLocation(program.handle, "uOverlayMatrix1");
		matrixLocations[1] = GlUtils.getUniformLocation(program.handle, "uOverlayMatrix2");
		matrixLocations[2] = GlUtils.getUniformLocation(program.handle, "uOverlayMatrix3");
	}

	/**
	 * Positions advance after draw has already built this frame's matrices, so each tick shows up
	 * in the next frame's matrices; layer textures use units 2 to 4 and the tone map uses unit 5.
	 */
	private void applyUniforms() {
		tickParticles();

		GlUtils.bindTexture(2, texture1Location, snowfall1Texture, TextureFilter.REPEAT);
		GlUtils.bindTexture(3, texture2Location, snowfall2Texture, TextureFilter.REPEAT);
		GlUtils.bindTexture(4, texture3Location, snowfall3Texture, TextureFilter.REPEAT);

		GlUtils.bindTexture(5, tmapLocation, tmapTexture, TextureFilter.CLAMP_TO_EDGE);

		for( int i=0; i<3; i++ ) {
			GlUtils.setUniformMatrix(matrixLocations[i], 1, false, particleMatrices[i], 0);
		}
	}

	private void initParticles() {
		for (int i = 0; i < 3; i++) {
			particleY[i] = -1.0f;
			particleDirX[i] = random.nextInt(2) - 1;
		}
	}

	private void tickParticles() {
		if( frameTimer.hasElapsed() ) {
			advanceParticles();
		}
	}

	private void updateMatrices() {
		if( renderer.isPreview() )
			buildMatricesCentered();
		else
			buildMatricesScaled();
	}

	/**
	 * Scales the quad to half size and divides y by the aspect ratio in landscape, x otherwise;
	 * for example an aspect of 1.78 in landscape gives 0.5 by about 0.28.
	 */
	private void buildMatricesScaled() {
		MatrixUtils.setIdentity(baseMatrix);

		if (angle.getRealLandscape()) {
			MatrixUtils.scale(baseMatrix, scaleMatrix, 0.5f, 0.5f / renderer.getAspectRatio());
		} else {
			MatrixUtils.scale(baseMatrix, scaleMatrix, 0.5f / renderer.getAspectRatio(), 0.5f);
		}

		// Each layer restarts from scaleMatrix, so translations do not pile up across layers.
		// Offsets are negated and multiplied by the renderer scale factors, which swap between
		// landscape and portrait, and the result is rotated by the orientation angle.
		for (int i = 0; i < 3; i++) {
			if (angle.getRealLandscape()) {
				MatrixUtils.translate(scaleMatrix, baseMatrix, -particleDirX[i] * renderer.getScaleX(), -particleY[i] * renderer.getScaleY());
			} else {
				MatrixUtils.translate(scaleMatrix, baseMatrix, -particleDirX[i] * renderer.getScaleY(), -particleY[i] * renderer.getScaleX());
			}
			MatrixUtils.rotate(baseMatrix, rotMatrix, angle.getAngleRadians());

			MatrixUtils.copy(rotMatrix, particleMatrices[i]);
		}
	}

	/**
	 * Preview layout: the viewport's wider side decides which axis gets the aspect division, and
	 * layers are only translated by their negated offsets, with no rotation.
	 */
	private void buildMatricesCentered() {
		MatrixUtils.setIdentity(baseMatrix);

		Rect visibleRect = renderer.getViewport();

		float particleScale[];
		if( visibleRect.width() > visibleRect.height() ) {
			particleScale = new float[]{0.5f, 0.5f / renderer.getAspectRatio(), 1f};
		} else {
			particleScale = new float[]{0.5f / renderer.getAspectRatio(), 0.5f, 1f};
		}

		MatrixUtils.scale(particleScale, scaleMatrix);

		for (int i = 0; i < 3; i++) {
			MatrixUtils.translate(scaleMatrix, baseMatrix, -particleDirX[i], -particleY[i]);
			MatrixUtils.copy(baseMatrix, particleMatrices[i]);
		}
	}

	private void updateRotatedMatrices() {
		if( renderer.isPreview() )
			buildRotatedCentered();
		else
			buildRotatedScaled();
	}

	/**
	 * Same steps as buildMatricesScaled, except that it starts from rotMatrix and rotates by the
	 * orientation angle minus about pi, a half turn.
	 */
	private void buildRotatedScaled() {
		MatrixUtils.setIdentity(rotMatrix);

		if (angle.getRealLandscape()) {
			MatrixUtils.scale(rotMatrix, scaleMatrix, 0.5f, 0.5f / renderer.getAspectRatio());
		} else {
			MatrixUtils.scale(rotMatrix, scaleMatrix, 0.5f / renderer.getAspectRatio(), 0.5f);
		}

		for (int i = 0; i < 3; i++) {
			if (angle.getRealLandscape()) {
				MatrixUtils.translate(scaleMatrix, baseMatrix, -particleDirX[i] * renderer.getScaleX(), -particleY[i] * renderer.getScaleY());
			} else {
				MatrixUtils.translate(scaleMatrix, baseMatrix, -particleDirX[i] * renderer.getScaleY(), -particleY[i] * renderer.getScaleX());
			}
			MatrixUtils.rotate(baseMatrix, rotMatrix, angle.getAngleRadians() - 3.14159f);

			MatrixUtils.copy(rotMatrix, particleMatrices[i]);
		}
	}

	/**
	 * Rotated preview layout: offsets are applied with a positive sign, a landscape angle adds its
	 * rotation and a non-zero stage zoom adds a quarter turn, with baseMatrix as scratch for each
	 * step.
	 */
	private void buildRotatedCentered() {
		MatrixUtils.setIdentity(baseMatrix);

		Rect visibleRect = renderer.getViewport();

		float particleScale[];
		if( visibleRect.width() > visibleRect.height() ) {
			particleScale = new float[]{0.5f, 0.5f / renderer.getAspectRatio(), 1f};
		} else {
			particleScale = new float[]{0.5f / renderer.getAspectRatio(), 0.5f, 1f};
		}

		MatrixUtils.scale(particleScale, scaleMatrix);

		for( int i = 0; i<3; i++ ) {

			MatrixUtils.translate(scaleMatrix, baseMatrix, particleDirX[i], particleY[i]);
			MatrixUtils.copy(baseMatrix, particleMatrices[i]);

			if( angle.isLandscape() ) {
				MatrixUtils.rotate(particleMatrices[i], baseMatrix, angle.getAngleRadians());
				MatrixUtils.copy(baseMatrix, particleMatrices[i]);
			}

			if( stage.getZoom() != .0f ) {
				MatrixUtils.rotate(particleMatrices[i], baseMatrix, 1.570795f);
				MatrixUtils.copy(baseMatrix, particleMatrices[i]);
			}
		}
	}

	private void advanceParticles() {
		for( int i=0; i<3; i++ ) {
			particleY[i] += particleSpeed[i];
		}
	}

	@Override
	public void draw(float[] matrix, FloatBuffer data, int offset, int stride, float[] textureMatrix, FloatBuffer texData, int texOffset, int texStride, boolean isReverse) {

		// The first call after preparing outside the pre-draw phase only renders the stage into
		// the framebuffer, in preview as well, and leaves the overlay for later frames.
		if( !isPreDraw ) {
			isPreDraw = true;

			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

		} else if( isReverse ) {

			// Reverse: unrotated matrices, the stage into the framebuffer, then the overlay quad
			// with the aux texture bound if one is set.
			updateMatrices();

			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

			if( auxTexture > -1 ) {
				renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
			}

			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			applyUniforms();

			renderer.drawQuad(program, quad.indices, quad.indexCount);

			if( auxTexture > -1 ) {
				renderer.unbindAuxTexture();
			}

		} else {

			// Forward: rotated matrices, the overlay quad into the framebuffer first, then the
			// stage with the aux texture bound if one is set.
			updateRotatedMatrices();

			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			applyUniforms();

			renderer.drawQuad(program, quad.indices, quad.indexCount);
			renderer.unbindFramebuffer();
			if( auxTexture > -1 ) {
				renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
			}

			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);

			if( auxTexture > -1 ) {
				renderer.unbindAuxTexture();
			}

		}
	}

	@Override
	public boolean prepare() {
        boolean prepared = super.prepare();

		if( prepared ) {
            initHandles();
		}

        return prepared;
	}

	@Override
	public void release() {
		// Deletes what initHandles loaded and zeroes the ids, after the base class drops the
		// program.
		super.release();
		GlUtils.deleteTexture(snowfall1Texture);
		GlUtils.deleteTexture(snowfall2Texture);
		GlUtils.deleteTexture(snowfall3Texture);
		GlUtils.deleteTexture(tmapTexture);
		snowfall1Texture = snowfall2Texture = snowfall3Texture = tmapTexture = 0;
	}

}
