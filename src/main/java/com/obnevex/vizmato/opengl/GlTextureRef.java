package com.obnevex.vizmato.opengl;

import android.graphics.Bitmap;

/**
 * A texture handed to a renderer as its input (RendererControl.setInputTexture): one camera
 * preview frame (NV21, width x height), turned into pixels when the renderer uploads it.
 */
public class GlTextureRef {
    private final byte[] nv21;
    private final int width;
    private final int height;

    public GlTextureRef(byte[] nv21, int width, int height) {
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Whether the frame holds a whole NV21 picture of its size. */
    public boolean isComplete() {
        return nv21 != null && width > 0 && height > 0 && nv21.length >= width * height * 3 / 2;
    }

    /** The frame as an ARGB bitmap (BT.601 limited range). */
    public Bitmap toBitmap() {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max(0, (nv21[row * width + col] & 0xff) - 16);
                int v = (nv21[uv + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (col & ~1) + 1] & 0xff) - 128;
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * y + 2066 * u) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
