/*
 * Pre-draw effect that alternates the shader's cValue between 0 and 1. The value flips only on
 * every second draw call, so each value lasts two draws and the timing follows the draw rate
 * rather than a clock.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class BlinkFilter2 extends Effect {
	private float opacity = 0.0f;
	private int toggleState;
	private int cValueHandle;

	BlinkFilter2(GlContext glContext){
		super(glContext, 36, 25, DrawPhase.PRE_DRAW);
	}

	@Override
	public void loadProgram(boolean first) {
		super.loadProgram(first);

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
		// Trace from the start: draw 1 sets opacity to 1, draw 2 keeps it, draw 3 sets it to 0,
		// draw 4 keeps it.
		if (toggleState == 0) {
			opacity = 1.0f - (opacity);
			toggleState = 1;
		} else {
			toggleState = 0;
		}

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

		GlUtils.setUniform1f(cValueHandle, opacity);

		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}
}
