/*
 * Draws the mesh while sending the shader an integer cOrientation of 1 or 0. The value is
 * recomputed on every draw from the orientation object, preview mode, angle and zoom. loadProgram
 * finds the uniform location. draw computes the transform and applies the program, then uploads
 * the flag.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.Orientation;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class OrientationFilter extends Effect {

    private int orientationHandle;

    OrientationFilter(GlContext context) {
        super(context, 16, 14, DrawPhase.PRE_DRAW);
    }

    private int computeOrientation() {
        boolean landscape = orientation.getRealLandscape();

        // In preview the real-landscape value is replaced. An angle equal to ANGLE_0 with zoom 0
        // gives 1, and a different angle with zoom 0 gives 0. Any nonzero zoom inverts either
        // result, so ANGLE_0 with zoom 0.5 gives 0.
        if (glHelper.isPreview()) {
            boolean reverse = orientation.getAngleRadians() != Orientation.ANGLE_0.getAngleRadians();

            if (zoom != 0.0f) {
                reverse = !reverse;
            }

            landscape = !reverse;
        }

        return landscape ? 1 : 0;
    }

    @Override
    public void loadProgram(boolean invalid) {
        super.loadProgram(invalid);
        onLoad();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
            int vertexStride, float[] overlayMatrix, FloatBuffer texCoordBuffer,
            int texOffset, int texStride) {

        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride,
                overlayMatrix, texCoordBuffer, texOffset, texStride);

        // Apply uniforms to the shader.
        bindUniforms();

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1i(orientationHandle, computeOrientation());
    }

    @Override
    protected void onLoad() {
        orientationHandle = GlUtils.getUniformLocation(program.handle, "cOrientation");
    }
}
