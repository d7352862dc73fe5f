/*
 * Draws a bitmap rendered from a timeline effect as a textured quad inside its own rectangle of
 * the render target. setTextureSource must run first: it renders the source into a blank bitmap,
 * uploads it as a texture, loads the program, finds the sTexture uniform and records glHelper's
 * current bounds. draw then binds that texture, narrows the viewport to the source's position and
 * size, draws, and restores the saved bounds. It does nothing while no source is set.
 */
package com.obnevex.vizmato.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

public class TextureOverlayEffect extends Effect {

    private static final String TAG = TextureOverlayEffect.class.getSimpleName();

    private int textureHandle;
    /**
     * -1 means no texture has been created yet; setTextureSource uses this to decide whether an
     * earlier texture and program must be released first.
     */
    private int textureId = -1;
    private com.obnevex.multimedia.timeline.Effect textureSource;
    private float lastAlpha = 999f, lastWidth = -1f, lastHeight = -1f;
    private Rect textureBounds;

    TextureOverlayEffect(GlContext glContext) {
        super(glContext, 201, 0, DrawPhase.PRE_DRAW);
    }

    public void setTextureSource(com.obnevex.multimedia.timeline.Effect source) {
        if (source == null) return;
        if (textureId > -1) {
            releaseProgram();
        }
        textureSource = source;
        Bitmap bitmap = TextureLoader.getBlankBitmap();
        bitmap = source.render(bitmap);
        textureId = com.obnevex.vizmato_framework.gl.GlUtils.createTexture(bitmap);
        try {
            GlUtils.checkError("Error, loading texture");
        } catch (GlException e) {
            e.printStackTrace();
        }
        // GL errors from the texture upload and the uniform lookup are only printed. A GlException
        // thrown inside this block clears textureSource, which makes draw return early.
        try {
            super.loadProgram(false);
            textureHandle = GlUtils.getUniformLocation(program.handle, "sTexture");
            try {
                GlUtils.checkError("Error, texture handle");
            } catch (GlException e) {
                e.printStackTrace();
            }
            textureBounds = glHelper.getBounds();
            source.setSize(textureBounds.width(), textureBounds.height());
        } catch (GlException e) {
            e.printStackTrace();
            textureSource = null;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int coordsPerTexCoord, int texCoordStride) {
        if (textureSource == null)
            return;
        if (lastAlpha != textureSource.getAlpha() || lastWidth != textureSource.getWidth() || lastHeight != textureSource.getHeight()) {
            float scaleX = textureSource.getWidth() / textureBounds.width();
            float scaleY = textureSource.getHeight() / textureBounds.height();

            lastAlpha = textureSource.getAlpha();
            lastWidth = textureSource.getWidth();
            lastHeight = textureSource.getHeight();
        }
        // Forced to 0 on every draw, so any rotation set elsewhere never reaches this overlay's
        // transform.
        this.rotation = 0;
        computeTransform(mvpMatrix);
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, texCoordBuffer, coordsPerTexCoord, texCoordStride);

        GlUtils.bindTexture(1, textureHandle, textureId, TextureFilter.CLAMP_TO_EDGE);
        // Refreshing the saved bounds here, before setSize and setOffset change the viewport,
        // keeps the restore at the end matched to the current view size.
        if (glHelper.isDirty()) {
            textureBounds = glHelper.getBounds();
            glHelper.resetBounds();
        }

        // Draw the overlay in its own viewport, then restore the previous one.
        glHelper.setSize((int) textureSource.getWidth(), (int) textureSource.getHeight());

        // Converts the source's top-down y to GL's bottom-up origin. With a container height of
        // 1080, y of 100 and height of 200, the offset is 1080 - 100 - 200 = 780.
        glHelper.setOffset((int) textureSource.getX(),
                (int) (textureSource.getContainerHeight() - textureSource.getY() - textureSource.getHeight()), false);

        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);

        glHelper.setSize(textureBounds.width(), textureBounds.height());
        glHelper.setOffset(textureBounds.left, textureBounds.top, false);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(textureId);
    }

    /**
     * Only stops drawing; the texture and program stay allocated until releaseProgram runs.
     */
    public void clearTextureSource() {
        textureSource = null;
    }
}
