package com.obnevex.multimedia.timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A text or sticker overlay: a picture placed over the video. The overlay layer of either GL
 * stack uploads render(...) as a texture, sizes the source to its viewport with setSize, and draws
 * it at getX/getY with getWidth/getHeight, counting y down from the top of a container
 * getContainerHeight tall. Overlay effects live on a clip's overlay track in
 * EffectHolderSegments.
 */
public class Effect {
    private static final String TAG = Effect.class.getSimpleName();

    private final Bitmap picture;
    private final float x;
    private final float y;
    private final float alpha;
    private float width;
    private float height;
    private float containerHeight;
    /**
     * Set when the picture must be uploaded again. The renderers clear it when they re-attach
     * the source.
     */
    private boolean active = false;

    /**
     * x and y are the top-left corner in the container; alpha is 0 to 1. Until setSize the
     * overlay has the picture's size and the container is the picture's height.
     */
    public Effect(Bitmap picture, float x, float y, float alpha) {
        this.picture = picture;
        this.x = x;
        this.y = y;
        this.alpha = alpha;
        this.width = picture.getWidth();
        this.height = picture.getHeight();
        this.containerHeight = picture.getHeight();
    }

    /**
     * Draws the picture, faded by alpha, over the whole of the given canvas bitmap and returns
     * it. An immutable canvas is copied first.
     */
    public Bitmap render(Bitmap canvasBitmap) {
        Bitmap out = canvasBitmap.isMutable() ? canvasBitmap : canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(alpha * 255));
        new Canvas(out).drawBitmap(picture, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        return out;
    }

    /**
     * The overlay covers the given area, which is also its container.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        containerHeight = h;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getContainerHeight() {
        return containerHeight;
    }

    @Override
    public String toString() {
        return TAG + ":{" + x + "," + y + " " + width + "x" + height + ", alpha " + alpha + "}";
    }
}
