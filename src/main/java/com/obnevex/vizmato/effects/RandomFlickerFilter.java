/*
 * Pre-draw effect that sends a fresh random value to the shader's cValue on every draw, so the
 * output changes from frame to frame.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomFlickerFilter extends Effect {
	private int cValueHandle;

	RandomFlickerFilter(GlContext glContext){
		super(glContext, 12, 10, DrawPhase.PRE_DRAW);
	}

	/**
	 * nextInt(50) yields 0 to 49, so the result is 0.00 to 0.49 in steps of 0.01; a new Random is
	 * built on each call.
	 */
	private float randomOpacity() {
		final Random random = new Random();
		return random.nextInt(50) / 100.0f;
	}

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);

		// Looked up after the program is loaded, since the location belongs to that program.
		cValueHandle = GlUtils.getUniformLocation(program.handle, "cValue");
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

		GlUtils.setUniform1f(cValueHandle, randomOpacity());
		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}
}
