/*
 * Runs a 3×3 convolution pass before drawing: each draw uploads a fixed kernel, nine texel offsets
 * and a colour adjustment to the shader. loadProgram locates the uniforms and sets offsets for a
 * 256×256 grid, so a setTexelSize call made before loadProgram is overwritten.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class KernelFilter extends Effect {
	private int kernelHandle;
	private int texOffsetHandle;
	private int colorAdjustHandle;

	/**
	 * Weights sum to zero: eight neighbours at -1 against a centre of 8.
	 */
	private static final float[] edgeKernel = {
			-1f, -1f, -1f,
			-1f,  8f, -1f,
			-1f, -1f, -1f
	};

	protected float[] texOffsets;
	protected float colorAdjust;


	KernelFilter(GlContext glContext){
		this(glContext, 4, 3, 1.0f);
	}

	KernelFilter(GlContext glContext, int effectId, int shaderId, float gradientAdjust) {
		super(glContext, effectId, shaderId, DrawPhase.PRE_DRAW);

		colorAdjust = gradientAdjust;
	}

	private void locateUniforms() {
		kernelHandle = GlUtils.getUniformLocation(program.handle, "uKernel");
		texOffsetHandle = GlUtils.getUniformLocation(program.handle, "uTexOffset");
		colorAdjustHandle = GlUtils.getUniformLocation(program.handle, "uColorAdjust");

		setTexelSize(256, 256);
	}

	private void applyUniforms() {
		// Nine floats for the kernel and nine vec2 pairs, 18 floats, for the offsets.
		GlUtils.setUniform1fv(kernelHandle, 9, edgeKernel, 0);
		GlUtils.setUniform2fv(texOffsetHandle, 9, texOffsets, 0);
		GlUtils.setUniform1f(colorAdjustHandle, colorAdjust);
	}

	/**
	 * Example: 256 gives a step of 1/256 = 0.00390625. The offsets run row by row with x varying
	 * fastest, matching the kernel's order. A zero size yields infinite offsets from float
	 * division rather than an exception.
	 */
	public void setTexelSize(int width, int height) {
		float w = 1.0f / width;
		float h = 1.0f / height;

		texOffsets = new float[] {
			-w, -h,    0f, -h,   w, -h,
			-w, 0f,    0f, 0f,   w, 0f,
			-w, h,     0f, h,    w, h
		};

	}

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);
		locateUniforms();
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
				this.mvpMatrix,
				vertexCoords,
				vertexStride,
				textureMatrix,
				texCoords,
				texCoordStride,
				texId
		);
		applyUniforms();
		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}
}
