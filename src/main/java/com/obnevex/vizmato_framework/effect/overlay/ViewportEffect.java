/*
 * Draws the frame in the PRE_DRAW phase with a second texture filled from the screen region given
 * by renderer.getBounds. load finds the uniforms, creates the texture and reads the bounds. Each
 * draw re-reads the bounds when the renderer reports a change, copies the region into the texture
 * and draws. When the region starts at negative coordinates, the hidden part is skipped and the
 * renderer's size and position are adjusted.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;

import java.nio.FloatBuffer;

class ViewportEffect extends Effect {

    private final static String TAG = ViewportEffect.class.getSimpleName();
    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;

    private int textureId;
    private final float[] identity = new float[16];

    int viewportWidth = 0;
    int viewportHeight = 0;
    int viewportLeft = 0;
    int viewportTop = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    ViewportEffect(RenderContext rc) {
        super(rc, 15, 18, DrawPhase.PRE_DRAW);
    }


    private void computeViewport() {
        Rect viewport = renderer.getBounds();
        viewportWidth = viewport.width();
        viewportHeight = viewport.height();
        viewportLeft = viewport.left;
        viewportTop = viewport.top;
        // Clearing right after the read means isDirty in draw is true only after a later change.
        renderer.clearDirty();
        // Example: left -30 gives offsetX 30, and a left of 0 or more gives 0.
        offsetX = viewportLeft < 0 ? -viewportLeft : 0;
        offsetY = viewportTop < 0 ? -viewportTop : 0;
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        textureId = RenderContext.generateTexture();
        Matrix.setIdentityM(identity, 0);
        computeViewport();
    }

    @Override
    public void unload() {
        super.unload();
        GlUtils.deleteTexture(textureId);
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int texOffset,
                     int texStride) {
        applyTransform(matrix);
        renderer.prepareDraw(program, matrix,
                triangleVertices, vertexStride,
                texMatrix, texBuffer, texOffset, texStride
        );
        GlUtils.setUniform1f(cValueLocation, 0.59f);
        GlUtils.bindTexture(1, textureLocation, textureId, WrapMode.CLAMP_TO_EDGE);
        // Copy of texMatrix with entries 12 and 13, the x and y translation in column-major order,
        // set to 0, so the overlay keeps rotation and scale but not the shift.
        float[] mvpMatrix = texMatrix.clone();
        mvpMatrix[13] = 0;
        mvpMatrix[12] = 0;
        GlUtils.setUniformMatrix(this.mvpLocation, 1, false, mvpMatrix, 0);

        if(renderer.isDirty()) {
            computeViewport();
        }

        // Fully on screen: the copy runs from (left, top) to (left + width, top + height).
        if (viewportLeft >= 0 && viewportTop >= 0) {
            GlUtils.setTextureRegion(textureId, viewportLeft, viewportTop, viewportLeft + viewportWidth, viewportTop + viewportHeight);
        } else {
            // The viewport starts off-screen: only the visible part is used.
            renderer.setSize(viewportWidth - offsetX, viewportHeight - offsetY);
            renderer.setPosition(viewportLeft, viewportTop, false);
            // Example: left -30 and width 200 give offsetX 30, so offset 30 and width 170 are
            // passed.
            GlUtils.setTextureRegionOffset(textureId, offsetX, offsetY, viewportWidth - offsetX, viewportHeight - offsetY);
        }
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }
}
