/*
 * Pre-draw effect that pulses the scale each time the 60 fps ticker elapses, raising scale by 0.1
 * per tick. scaleX and scaleY follow scale up to 4, then fall back toward 1 until scale reaches 7,
 * where it restarts at 1.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class PulseFilter extends Effect {
	private float scale = 1;
	private final FrameTimer ticker = FrameTimer.forFps(60);

	PulseFilter(GlContext glContext){
		super(glContext, 17, 15, DrawPhase.PRE_DRAW);
		scale = 1;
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
		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}

	@Override
	protected void onPreDraw() {
		if (ticker.hasElapsed()){
			if(scale < 4.0){
				scaleX = scaleY = scale;
			} else if (scale< 7.0){
				// Example: scale 5.5 gives 4 - 1.5 = 2.5; as scale nears 7 this approaches 1
				// again.
				scaleX = scaleY = 4.0f - (scale - 4.0f);
			} else {
				// On this tick scaleX and scaleY keep their last value, and scale becomes 1.1
				// after the increment below.
				scale = 1.0f;
			}

			scale+= 0.1f;
		}
	}
}
