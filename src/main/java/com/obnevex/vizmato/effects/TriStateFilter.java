/*
 * Post-draw effect that steps the shader's cValue through 0, 1 and 2, advancing once each time the
 * 25 fps ticker elapses. draw advances the step before uploading it.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class TriStateFilter extends Effect {
	private int frameIndex = 0;
	private int cValueHandle;
	/**
	 * Created with the object, so timing starts at construction rather than at loadProgram.
	 */
	private final FrameTimer ticker = FrameTimer.forFps(25);


	TriStateFilter(GlContext glContext){
		super(glContext, 6, 4, DrawPhase.POST_DRAW);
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

		GlUtils.setUniform1f(cValueHandle, (float)frameIndex);
		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}

	@Override
	protected void onPreDraw() {
		if (ticker.hasElapsed()){
			// Wraps from 2 back to 0, so the value uploaded is only ever 0, 1 or 2.
			frameIndex = (frameIndex + 1) % 3;
		}
	}
}
