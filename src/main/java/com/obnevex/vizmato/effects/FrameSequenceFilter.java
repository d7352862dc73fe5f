/*
 * Plays a sequence of overlay images over the frame at 20 fps, keeping only the current frame's
 * texture loaded. The subclass picks the source with usesBitmapFrames: GlTexture entries loaded
 * through TextureLoader, or resource ids loaded through GlUtils. It fills the chosen list in
 * loadFrames, which loadProgram calls after creating that list and locating uniforms. resetFrames
 * then fixes the last index and starts a new ticker. Each draw picks a frame from the ticker,
 * swaps the texture, and binds it with mvpMatrix3 from the overridable applyScale. A non-looping
 * sequence that runs past its end calls listener.onRenderReady.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class FrameSequenceFilter extends Effect {
	private int cValueHandle;

	/**
	 * -1 means no frame texture is currently loaded.
	 */
	private int currentTexture = -1;
	private int currentFrame;
	private int lastFrameIndex = 0;

	private int textureHandle;
	private int mvpHandle;

	protected ArrayList<Integer> textureIds;
	protected ArrayList<GlTexture> frameList;
	private FrameTimer ticker;
	protected final float[] mvpMatrix3 = new float[16];

	private final float[] tempMatrix = new float[16];
	private final float[] tempMatrix2 = new float[16];

	protected float opacity = 1f;

	protected boolean usesBitmapFrames = false;
	protected final int frameRate;
	protected boolean looping;

	@Override
	public long getDuration() {
		// Example: 30 frames give lastFrameIndex 29, and (29 + 4) / 20 truncates to 1 in integer
		// division, so the result is 1000000; zero or one frame returns -1.
		if (lastFrameIndex > 0){
			return (lastFrameIndex + 4) / frameRate * 1000000;
		}

		return -1;
	}

	FrameSequenceFilter(GlContext glContext, int effectId) {
		super(glContext, effectId, 18, DrawPhase.POST_DRAW);
		this.frameRate = 20;
	}

	/**
	 * Works only after loadProgram has created frameList, which happens only when usesBitmapFrames
	 * is true; otherwise frameList is still null here.
	 */
	protected void addFrame(GlTexture bitmapFrame) {
		frameList.add(bitmapFrame);
	}

	protected abstract void loadFrames();

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);

		// usesBitmapFrames must be set before this call, because it decides which list exists for
		// loadFrames to fill and resetFrames to measure.
		if (usesBitmapFrames){
			frameList = new ArrayList<>();
		} else {
			textureIds = new ArrayList<>();
		}

		onLoad();
		loadFrames();
		resetFrames();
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

		onPreDraw();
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

		bindUniforms();
		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}

	@Override
	public void releaseProgram() {

		if (currentTexture >= 0)
			GlUtils.deleteTexture(currentTexture);
		currentTexture = -1;

		super.releaseProgram();
	}

	@Override
	protected void onPreDraw(){
		int frameIndex = this.ticker.consumeTicks(true);

		// The tick count is used directly as the frame index. Passing lastFrameIndex ends a
		// non-looping effect without loading a texture, while a looping one wraps to 0.
		if (frameIndex > 0 || this.currentFrame ==0) {
			this.currentFrame = frameIndex;
			if (this.currentFrame > this.lastFrameIndex) {
				if (!looping) {
					// currentFrame is left past the end and the last loaded texture stays in
					// place, since this returns before the delete below.
					listener.onRenderReady();
					return;
				} else
					this.currentFrame = 0;
			}

			// Deleting before loading keeps at most one frame texture alive at a time.
			if (currentTexture >= 0)
				GlUtils.deleteTexture(currentTexture);

			if (usesBitmapFrames){
				currentTexture = TextureLoader.loadTexture(
						TextureLoader.getContext(),
						frameList.get(this.currentFrame)
				);
			} else {
				currentTexture = GlUtils.loadTexture(textureIds.get(this.currentFrame));
			}
		}

	}

	@Override
	protected void bindUniforms() {
		// Runs first because it fills mvpMatrix3, which is uploaded below.
		applyScale();

		GlUtils.setUniform1f(cValueHandle, 0.80f);
		GlUtils.bindTexture(1, textureHandle, currentTexture, TextureFilter.CLAMP_TO_EDGE);
		GlUtils.setUniformMatrix(mvpHandle, 1, false, mvpMatrix3, 0);
	}

	/**
	 * Default overlay matrix with zoom 1.5; subclasses such as AspectFitFilter override it.
	 */
	protected void applyScale() {
		glHelper.computeOrientationMatrix(1.5f, orientation, mvpMatrix3);
	}

	@Override
	protected void onLoad() {
		cValueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
		textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
		mvpHandle  = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
	}

	protected void resetFrames() {
		// An empty list gives -1, which getDuration turns into -1; the new ticker restarts frame
		// timing from this call.
		lastFrameIndex = (usesBitmapFrames ? frameList : textureIds).size() - 1;
		currentFrame = 0;
		ticker = FrameTimer.forFps(frameRate);
	}
}
