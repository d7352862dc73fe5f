/*
 * Draws a timeline effect's rendered bitmap as a texture at the effect's own size and position.
 * setSource renders and uploads the bitmap, loads the shader program and sizes the source to the
 * renderer bounds; a failure leaves no source, and draw then does nothing. draw points the
 * renderer at the source's size and position for one element draw, then restores the saved bounds.
 * unload frees the program and the texture.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

public class TextureLayer extends Effect {
    private static final String TAG = TextureLayer.class.getSimpleName();
    private int textureId;
    /**
     * -1 means no uploaded texture; when setSource finds a value above -1, it frees the previous
     * texture and program before replacing them.
     */
    private int bitmapTexture = -1;
    private float lastScale = 999, lastWidth = -1, lastHeight = -1;
    /**
     * Renderer bounds saved in setSource and refreshed in draw when the renderer is dirty; draw
     * restores the renderer to these after each draw.
     */
    private Rect bounds;
    private com.obnevex.multimedia.timeline.Effect source;

    TextureLayer(RenderContext renderContext) {
        super(renderContext, 201, 0, DrawPhase.PRE_DRAW);
    }

    public void setSource(com.obnevex.multimedia.timeline.Effect source) {
        if (source != null) {
            if (bitmapTexture > -1)
                unload();
            this.source = source;
            // The source paints onto a blank bitmap, which is then uploaded as a new texture.
            bitmapTexture = GlUtils.createTexture(source.render(TextureLoader.getBlankBitmap()));
            try {
                GlUtils.checkError("Error, loading texture");
            } catch (GlException e) {
                // the texture is unusable, so the layer keeps no source and draws nothing
                GlUtils.deleteTexture(bitmapTexture);
                bitmapTexture = -1;
                this.source = null;
                return;
            }
            try {
                super.load(false);
                textureId = GlUtils.getUniformLocation(program.programId, "sTexture");
                try {
                    GlUtils.checkError("Error, texture handle");
                } catch (GlException e) {
                    // ignored
                }
                bounds = renderer.getBounds();
                // The source starts out covering the full renderer bounds.
                this.source.setSize(bounds.width(), bounds.height());
            } catch (GlException e) {
                // the program is unusable, so the layer keeps no source and draws nothing
                this.source = null;
            }
        }
    }

    @Override
    public void draw(float[] transform, FloatBuffer buffer, int offset, int stride, float[] mCubeTextureTransform,
                     FloatBuffer pTextureBuffer, int textureStride, int textureTarget) {
        if (source != null) {
            if (lastScale != source.getAlpha() || lastWidth != source.getWidth() || lastHeight != source.getHeight()) {
                float transX = source.getWidth() / ((float) bounds.width());
                float transY = source.getHeight() / ((float) bounds.height());
                lastScale = source.getAlpha();
                lastWidth = source.getWidth();
                lastHeight = source.getHeight();
            }
            rotation = -orientation.getRadians();
            applyTransform(transform);
            // draw the texture
            renderer.prepareDraw(program, mvpMatrix, buffer, stride, mCubeTextureTransform, pTextureBuffer, textureStride, textureTarget);
            GlUtils.bindTexture(1, textureId, bitmapTexture, WrapMode.CLAMP_TO_EDGE);
            // Bounds are refreshed only when the renderer reports a change, so the restore below
            // uses the current size.
            if (renderer.isDirty()) {
                bounds = renderer.getBounds();
                renderer.clearDirty();
            }
            renderer.setSize((int) source.getWidth(), (int) source.getHeight());
            // The source's y is measured from the top, so it is flipped: container height 1280, y
            // 100 and height 200 give 1280 - 100 - 200 = 980.
            renderer.setPosition((int) (source.getX()), (int) (source.getContainerHeight() - source.getY() - source.getHeight()), false);
            renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
            // Restore the renderer's size and position to the saved bounds once this element draw
            // is done.
            renderer.setSize(bounds.width(), bounds.height());
            renderer.setPosition(bounds.left, bounds.top, false);
        }
    }

    @Override
    public void unload() {
        // A layer whose texture failed never loaded its program.
        if (program != null) {
            super.unload();
        }
        GlUtils.deleteTexture(bitmapTexture);
        bitmapTexture = -1;
    }

    /**
     * Only drops the reference, so draw stops, but the texture and program stay allocated until
     * unload.
     */
    public void clearSource() {
        source = null;
    }
}
