/*
 * Renders the frame through a shader with a float "JitterAmount" uniform that drifts randomly and
 * an int "cOrientation" uniform of 0 or 1. loadProgram looks up both uniforms after the base
 * program loads. Each draw sets up the transform and attributes, then bindUniforms advances the
 * walk and uploads both values before the indexed draw.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import java.nio.FloatBuffer;

class JitterEffect extends Effect
{

	JitterEffect(GlContext context) {
		super(context, 10, 8, DrawPhase.PRE_DRAW);
	}

    private int orientationLocation;
    private int computeJitterOrientation() {
        boolean isFlipped = orientation.isFlipped();
        // Outside preview, or in preview with nonzero zoom, the result is 1 when flipped and 0
        // otherwise. In preview with zoom exactly 0 the mapping reverses, so an unflipped frame
        // gives 1.
        return glHelper.isPreview() && (zoom == 0f)
                ? (isFlipped ? 0 : 1)
                : (isFlipped ? 1 : 0);
    }

    private int jitterLocation;
    private float jitterAmount = -0.1f;

    private final FrameTimer ticker = FrameTimer.forFps(20);

    // Random walk of the jitter amount, clamped to [-0.2, 0.2]
    private void stepJitter() {
        if (ticker.hasElapsed()) {
            double rand = Math.random();
            // Maps [0, 1) to [-2.5, 2.5), so after dividing by 100 each step is smaller than 0.025
            // in size; for example 0.9 becomes 2.0 and adds 0.02.
            rand = rand * 5 - 2.5;
            jitterAmount += (float) rand / 100.0;
            if (jitterAmount > 0.2f)
                jitterAmount = 0.2f;
            if (jitterAmount < -0.2f)
                jitterAmount = -0.2f;
        }
    }

	@Override
	public void loadProgram(boolean forcedRecompile) {
		super.loadProgram(forcedRecompile);
		onLoad();
	}

	@Override
	public void draw(float[] transformationMatrix, FloatBuffer mVertices, int verticesOffset, int verticesStride, float[] texCoordsTransform, FloatBuffer mTexCoords, int texCoordsOffset, int texCoordsStride) {
		computeTransform(transformationMatrix);
		glHelper.applyProgram(program, mvpMatrix, mVertices, verticesStride, texCoordsTransform, mTexCoords, texCoordsOffset, texCoordsStride);

		bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
	}

    @Override
    protected void bindUniforms() {
        // The walk advances here, so every uniform upload can move the jitter first.
        stepJitter();
        GlUtils.setUniform1f(jitterLocation, jitterAmount);
        GlUtils.setUniform1i(orientationLocation, computeJitterOrientation());
    }

    @Override
    protected void onLoad() {
        jitterLocation = GlUtils.getUniformLocation(program.handle, "JitterAmount");
        orientationLocation = GlUtils.getUniformLocation(program.handle, "cOrientation");
    }

}
