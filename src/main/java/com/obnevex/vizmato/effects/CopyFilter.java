/*
 * Pre-draw effect with id 7 that draws the input texture through shader 5 and sets no uniforms of
 * its own: it computes the transform, applies the program and draws the mesh range.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;

import java.nio.FloatBuffer;

class CopyFilter extends Effect {
	CopyFilter(GlContext glContext){
		super(glContext, 7, 5, DrawPhase.PRE_DRAW);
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

		glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
	}
}
