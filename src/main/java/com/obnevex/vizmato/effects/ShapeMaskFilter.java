/*
 * Draws the mesh in the POST_DRAW phase with a shapes texture on unit 1 and two float uniforms,
 * cValueH and cValueV, whose index values are rechosen at random on each tick of a forFps(20)
 * ticker. loadProgram routes to onLoad, which finds the uniforms and loads the texture, and
 * releaseProgram deletes it. Each draw picks new indices if a tick elapsed, computes the transform
 * and applies the program with the mesh's own buffers. It then uploads the uniforms and draws.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapeMaskFilter extends Effect {

    /**
     * Both start at 0 and keep their last values between ticks, so the same pair is sent on every
     * draw until the next tick.
     */
    private int verticalIndex, horizontalIndex;
    private final float[] maskMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    private final Random random = new Random();
    private final FrameTimer shuffleTicker = FrameTimer.forFps(20);

    private int shapeTexture;
    private int textureHandle;
    private int verticalHandle;
    private int horizontalHandle;

    ShapeMaskFilter(GlContext context) {
        super(context, 37, 26, DrawPhase.POST_DRAW);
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

        onPreDraw();
        computeTransform(mvpMatrix);

        // Apply the shader program.
        glHelper.applyProgram(program, this.mvpMatrix, mesh.vertices, vertexStride,
                overlayMatrix, mesh.texCoords, texOffset, texStride);

        // Apply uniforms to the shader.
        bindUniforms();

        // Draw a simple mesh.
        glHelper.drawMesh(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(shapeTexture);
    }

    @Override
    protected void onPreDraw() {
        if (shuffleTicker.hasElapsed()) {
            // nextInt(3) gives 0 to 2 and nextInt(2) gives 0 or 1, so there are six possible
            // pairs, and a tick may repeat the previous pair.
            horizontalIndex = random.nextInt(3);
            verticalIndex = random.nextInt(2);
        }
    }

    @Override
    protected void bindUniforms() {
        GlUtils.setUniform1f(horizontalHandle, (float) horizontalIndex);
        GlUtils.setUniform1f(verticalHandle, (float) verticalIndex);
        GlUtils.bindTexture(1, textureHandle, shapeTexture, TextureFilter.CLAMP_TO_EDGE);
    }

    @Override
    protected void onLoad() {
        horizontalHandle = GlUtils.getUniformLocation(program.handle, "cValueH");
        verticalHandle = GlUtils.getUniformLocation(program.handle, "cValueV");

        textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture0");
        shapeTexture = GlUtils.loadTexture(R.drawable.shapes);
    }
}
