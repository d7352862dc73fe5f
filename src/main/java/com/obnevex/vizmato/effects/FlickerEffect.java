/*
 * Renders the frame through a shader whose "cValue" uniform switches between 0 and 1. The switch
 * happens only when the frame ticker reports an elapsed tick. loadProgram looks up the uniform
 * after the base program loads. Each draw advances the toggle, sets up the transform and vertex
 * attributes, uploads the level and issues the indexed draw.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import java.nio.FloatBuffer;

class FlickerEffect extends Effect
{

	FlickerEffect(GlContext context) {
		super(context, 28, 20, DrawPhase.PRE_DRAW);
	}

    private int cValueLocation;
    private float cValueLevel = 0f;

    private final FrameTimer ticker = FrameTimer.forFps(20);

    @Override
	public void loadProgram(boolean forcedRecompile) {
		super.loadProgram(forcedRecompile);
		// onLoad reads program.handle, so it must run after the base class has loaded the program,
		// and it fetches the location again after every reload.
		onLoad();
	}

	@Override
	public void draw(float[] transformationMatrix, FloatBuffer mVertices, int verticesOffset, int verticesStride, float[] texCoordsTransform, FloatBuffer mTexCoords, int texCoordsOffset, int texCoordsStride) {
        // The toggle comes first so bindUniforms uploads the level already advanced for this
        // frame.
        onPreDraw();

        computeTransform(transformationMatrix);
        glHelper.applyProgram(program, mvpMatrix, mVertices, verticesStride, texCoordsTransform, mTexCoords, texCoordsOffset, texCoordsStride);

		bindUniforms();
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
	}

    // Toggles the level between 0 and 1 on every tick
    @Override
    protected void onPreDraw() {
        if (ticker.hasElapsed()) {
            // Subtracting from 1 maps 0 to 1 and 1 to 0; starting at 0, the shader sees 0, 1, 0,
            // and so on.
            cValueLevel = 1f - cValueLevel;
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(cValueLocation, cValueLevel);
    }

    @Override
    protected void onLoad() {
        cValueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
