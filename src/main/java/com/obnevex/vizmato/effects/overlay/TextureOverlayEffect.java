/*
 * Shared implementation for overlays built from a main overlay, an optional second overlay and an
 * optional tone map, each skipped when its resource id is not positive. prepare loads the textures
 * and sampler locations after the base class links the program. draw composites the stage with a
 * full quad, calling bindTextures, which subclasses extend with extra uniforms, and release
 * deletes the program and textures.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;

import java.nio.FloatBuffer;

abstract class TextureOverlayEffect extends GlEffect {

	protected final int overlayResId;
	protected int overlay2ResId;
	protected final int tmapResId;
	private int overlayTexture;
	private int overlay2Texture;
	private int tmapTexture;
	private int overlayLocation;
	private int overlay2Location;
	private int tmapLocation;

	TextureOverlayEffect(int effectId, GlContext renderer, int overlayResId, int tmapResId) {
		super(effectId, renderer);
		this.overlayResId = overlayResId;
		this.tmapResId = tmapResId;

		// Not final, unlike the other ids, so a subclass can enable a second overlay; -1 means
		// none.
		overlay2ResId = -1;
	}

	@Override
	public void draw(float[] matrix, FloatBuffer data, int offset, int stride, float[] textureMatrix, FloatBuffer texData, int texOffset, int texStride, boolean isReverse) {
		// The first call after preparing outside the pre-draw phase renders only the stage into
		// the framebuffer and returns early unless previewing. After that, reverse draws the stage
		// then the quad, and forward draws the quad then the stage.
		if( !isPreDraw ) {
			isPreDraw = true;

			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

			if( !renderer.isPreview() ) {
				return;
			}

		}

		if( isReverse ) {
			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			stage.draw(matrix, data, offset, stride, textureMatrix, texData, texOffset, texStride);
			renderer.unbindFramebuffer();

			if( auxTexture > -1 ) {
				renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation == 270);
			}

			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			bindTextures();

			renderer.drawQuad(program, quad.indices, quad.indexCount);

			if( auxTexture > -1 ) {
				renderer.unbindAuxTexture();
			}

		} else {

			renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
			renderer.useProgram(program, quad.vertices, quad.texCoords, stride, texStride);

			bindTextures();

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
			loadResources();
		}

		return prepared;
	}

	@Override
	public void release() {
		super.release();
		GlUtils.deleteTexture(overlayTexture);
		// When no second id is set, overlay2Texture is the same texture as overlayTexture, so
		// deleting it as well would free that texture twice.
		if( overlay2ResId > 0 )
			GlUtils.deleteTexture(overlay2Texture);
		if( tmapResId > 0 )
			GlUtils.deleteTexture(tmapTexture);
		overlayTexture = overlay2Texture = tmapTexture = 0;
	}

	/**
	 * Each texture and sampler location is handled only when its id is positive, and the second
	 * slot falls back to the main overlay texture.
	 */
	protected void loadResources() {
		if( overlayResId > 0 )
			overlayTexture   = GlUtils.loadTexture(overlayResId);

		if( overlay2ResId > 0 )
			overlay2Texture = GlUtils.loadTexture(overlay2ResId);
		else
			overlay2Texture = overlayTexture;

		if( tmapResId > 0 )
			tmapTexture = GlUtils.loadTexture(tmapResId);

		// Keyed on the loaded texture rather than the id; release resets it to 0, so a skipped
		// tmap gets no location lookup.
		if( tmapTexture > 0 )
			tmapLocation = GlUtils.getUniformLocation(program.handle, "sTextureTM");

		if( overlayResId > 0 )
			overlayLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");

		if( overlay2ResId > 0 )
			overlay2Location = GlUtils.getUniformLocation(program.handle, "sTexture00");
	}

	/**
	 * Samplers go to units 2, 3 and 4; subclasses call this first and then set their own uniforms
	 * while the program is in use.
	 */
	protected void bindTextures() {
		if( overlayResId > 0 )
			GlUtils.bindTexture(2, overlayLocation, overlayTexture, TextureFilter.LINEAR);

		if( overlay2ResId > 0 )
			GlUtils.bindTexture(3, overlay2Location, overlay2Texture, TextureFilter.LINEAR);

		if( tmapResId > 0 )
			GlUtils.bindTexture(4, tmapLocation, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
	}

}
