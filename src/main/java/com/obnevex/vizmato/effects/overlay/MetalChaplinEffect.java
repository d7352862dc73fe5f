/*
 * Animated overlay: each draw composites the wrapped stage with a quad whose shader samples a
 * noise texture, three overlay textures and a tone map. On ticks of a 10 fps frame timer,
 * computeTransforms picks a new random noise rotation, noise opacity and offset and rebuilds both
 * overlay matrices, so those values hold steady between ticks. prepare loads the textures and
 * uniform locations once the base program links, and release deletes them.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinEffect extends GlEffect {

	private final Random random;
	private int noiseTexture;
	private float translateValue;
	private float noiseOpacity;
	private final float[] noiseMatrix;
	private final float[] scaleMatrix;
	private final float[] tmpMatrix;
	private final float[] tmpMatrix2;
	private int overlay1Texture;
	private int overlay2Texture;
	private int overlay3Texture;
	private int translateLocation;
	private int noiseOpacityLocation;
	private int noiseMatrixLocation;
	private int scaleMatrixLocation;
	private int texture02Handle;
	private int texture00Handle;
	private int textureTmHandle;
	private int texture03Handle;
	private int texture0Handle;
	private int tmapTexture;
	private final FrameTimer frameTimer;

	MetalChaplinEffect(GlContext renderer) {
		super(401, renderer);
		random              = new Random();
		noiseMatrix         = new float[16];
		scaleMatrix         = new float[16];
		tmpMatrix           = new float[16];
		tmpMatrix2          = new float[16];
		frameTimer = FrameTimer.forFps(10);
	}

	/**
	 * Matrices are refreshed before upload, so a tick's new values reach the shader in the same
	 * frame; overlay samplers use units 2, 3, 5 and 6 and the tone map uses unit 4.
	 */
	private void applyUniforms(boolean isReverse) {
		computeTransforms(isReverse);

		GlUtils.setUniform1f(translateLocation, translateValue);
		GlUtils.setUniform1f(noiseOpacityLocation, noiseOpacity);
		GlUtils.setUniformMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);
		GlUtils.setUniformMatrix(scaleMatrixLocation, 1, false, scaleMatrix, 0);

		GlUtils.bindTexture(2, texture0Handle, noiseTexture, TextureFilter.LINEAR);
		GlUtils.bindTexture(3, texture00Handle, overlay1Texture, TextureFilter.REPEAT);
		GlUtils.bindTexture(5, texture02Handle, overlay2Texture, TextureFilter.LINEAR);
		GlUtils.bindTexture(6, texture03Handle, overlay3Texture, TextureFilter.CLAMP_TO_EDGE);

		GlUtils.bindTexture(4, textureTmHandle, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
	}

	private void computeTransforms(boolean isReverse) {
		if( frameTimer.hasElapsed() ) {

			MatrixUtils.setIdentity(noiseMatrix);
			MatrixUtils.setIdentity(tmpMatrix);
			MatrixUtils.setIdentity(tmpMatrix2);

			// A random whole degree from 0 to 359, converted to radians; for example 90 gives
			// about 1.5708.
			float angleNoise = (float) (random.nextInt(360) * Math.PI / 180);
			MatrixUtils.setRotation(angleNoise, noiseMatrix);

			// Opacity lies in [0, 0.5).
			noiseOpacity = random.nextFloat()/2;

			// float from -1 to 1.
			translateValue = random.nextFloat()*2.0f-1.0f;

			// Forward path: quarter-turn the identity into tmpMatrix2, shift it vertically by
			// translateValue into tmpMatrix, then turn another quarter and copy back. The reverse
			// path instead shifts the still-identity tmpMatrix2 horizontally.
			if (!isReverse) {
				MatrixUtils.rotate(tmpMatrix, tmpMatrix2, 1.570795f);
			}

			if( isReverse ) {
				MatrixUtils.translate(tmpMatrix2, tmpMatrix, translateValue, 0);
			} else {
				MatrixUtils.translate(tmpMatrix2, tmpMatrix, 0, translateValue);
				MatrixUtils.rotate(tmpMatrix, scaleMatrix, 1.570795f);
				MatrixUtils.copy(scaleMatrix, tmpMatrix);
			}

			// Both paths end by rotating tmpMatrix by the orientation angle into scaleMatrix,
			// which is uploaded as scaleOverlayMatrix.
			MatrixUtils.rotate(tmpMatrix, scaleMatrix, angle.getAngleRadians());
		}
	}

	/**
	 * Needs a linked program for the location queries, so prepare calls it only after the base
	 * prepare succeeds; each call loads all five textures again.
	 */
	private void initHandles() {
		noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
		overlay1Texture   = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay1);
		overlay2Texture   = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay2);
		overlay3Texture   = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay3);
		tmapTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_tmap);

		translateLocation = GlUtils.getUniformLocation(program.handle, "translateValue");
		noiseOpacityLocation = GlUtils.getUniformLocation(program.handle, "noiseOpacity");
		noiseMatrixLocation = GlUtils.getUniformLocation(program.handle, "noiseOverlayMatrix");
		scaleMatrixLocation = GlUtils.getUniformLocation(program.handle, "scaleOverlayMatrix");
		textureTmHandle = GlUtils.getUniformLocation(program.handle, "sTextureTM");
		texture0Handle = GlUtils.getUniformLocation(program.handle, "sTexture0");
		texture00Handle = GlUtils.getUniformLocation(program.handle, "sTexture00");
		texture02Handle = GlUtils.getUniformLocation(program.handle, "sTexture02");
		texture03Handle = GlUtils.getUniformLocation(program.handle, "sTexture03");
	}

	@Override
	public void draw(float[] matrix, FloatBuffer data, int offset, int stride, float[] textureMatrix, FloatBuffer texData, int texOffset, int texStride, boolean isReverse) {
		// The first call after preparing outside the pre-draw phase renders the stage into the
		// framebuffer and, when not previewing, returns without drawing the overlay for that
		// frame.
		if( !isPreDraw ) {
			isPreDraw = true;

			// The second argument is true only for a rotation of 90 or 270 degrees.
			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

			if( !renderer.isPreview() ) {
				return;
			}

		}

		// Reverse order: the stage goes into the framebuffer, then the overlay quad is drawn with
		// the aux texture bound if one is set.
		if( isReverse ) {
			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

			if( auxTexture > -1 ) {
				renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
			}

			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			applyUniforms(true);

			renderer.drawQuad(program, quad.indices, quad.indexCount);

			if( auxTexture > -1 ) {
				renderer.unbindAuxTexture();
			}

		} else {

			// Forward order is the opposite: the overlay quad is drawn into the framebuffer first,
			// and the stage is drawn afterwards with the aux texture bound around it.
			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			applyUniforms(false);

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
		// The base class drops the program first; the texture ids are then zeroed so deleted names
		// are not kept.
		super.release();
		GlUtils.deleteTexture(noiseTexture);
		GlUtils.deleteTexture(overlay1Texture);
		GlUtils.deleteTexture(overlay2Texture);
		GlUtils.deleteTexture(overlay3Texture);
		GlUtils.deleteTexture(tmapTexture);
		noiseTexture = overlay1Texture = overlay2Texture = overlay3Texture = tmapTexture = 0;
	}

}
