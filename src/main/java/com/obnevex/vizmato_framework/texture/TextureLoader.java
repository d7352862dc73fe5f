package com.obnevex.vizmato_framework.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.gl.GlUtils;

/**
 * Decodes the images a GlTexture names and uploads them as GL textures, on the thread that holds
 * the GL context.
 */
public class TextureLoader {

    private TextureLoader() {
    }

    /** The context the images are read through: the application's. */
    public static Context getContext() {
        return DZDazzleApplication.getAppContext();
    }

    /** Uploads the image as a new 2D texture and returns its id. */
    public static int loadTexture(Context context, GlTexture texture) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), texture.resId);
        int textureId = GlUtils.createTexture(bitmap);
        bitmap.recycle();
        return textureId;
    }

    /**
     * Uploads the image and returns its texture id first and its height in widths second
     * (rounded, at least 1), the scale the overlay is drawn at.
     */
    public static int[] loadTextures(Context context, GlTexture texture) {
        int size = Math.max(1, Math.round(getOpacity(context, texture)));
        return new int[]{loadTexture(context, texture), size};
    }

    /** The image's height divided by its width, read without decoding the pixels. */
    public static float getOpacity(Context context, GlTexture texture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), texture.resId, options);
        return options.outWidth > 0 ? (float) options.outHeight / options.outWidth : 1.0f;
    }

    /** A clear bitmap of the screen's size for an overlay to render into. */
    public static Bitmap getBlankBitmap() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
    }
}
