/*
 * Wraps the GLES20 calls the renderers use: direct float buffers for vertex data, uniform setters,
 * and 2D texture creation, binding, loading, deletion and framebuffer copies. It also has an error
 * check that turns a pending GL error into a GlException. Every method acts on the current GL
 * context, so it must run on the thread that owns that context. Most texture helpers leave the 2D
 * binding at 0 afterwards, and bindTexture switches the active unit back to 0.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static GL helpers: uniforms, 2D textures, buffers and error checks.
 */
public class GlUtils {

    /**
     * Bytes per float, used for direct buffer sizes and vertex strides; two floats a vertex give a
     * stride of 8.
     */
    public static final int SIZEOF_FLOAT = 4;

    /**
     * The 4x4 identity matrix, for passes that draw untransformed.
     */
    public static final float[] DEFAULT_MATRIX = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f};

    public static FloatBuffer createFloatBuffer(float[] values) {
        // The buffer is direct and in native byte order so GL can read it; the position is reset
        // to 0 after the put, or GL would start reading past the data.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static void checkError(String op) {
        // Only one error flag is read per call; for example, GL_INVALID_OPERATION throws "op:
        // glError 0x502".
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public static void setUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniform1fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniform2fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform2fv(location, count, values, offset);
    }

    public static void setUniformMatrix(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    /**
     * Binds a 2D texture to a unit and points the sampler at it. Unit 0 holds the frame.
     */
    public static void bindTexture(int unit, int samplerLocation, int texture, TextureFilter filter) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The parameters apply to the texture just bound on this unit.
        setParameters(filter);
        GLES20.glUniform1i(samplerLocation, unit);
        // Unit 0 is made active again, so a following bind lands on the frame's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private static void setParameters(TextureFilter filter) {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter.filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter.filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, filter.wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, filter.wrap);
    }

    /** A new RGBA texture of the given size; 0 x 0 leaves its storage to a later copy. */
    static int createTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setParameters(TextureFilter.CLAMP_TO_EDGE);
        if (width > 0 && height > 0) {
            // A null data pointer allocates the storage without filling it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Decodes a drawable of the app unscaled and uploads it.
     */
    public static int loadTexture(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Unscaled keeps the image's pixel size instead of scaling it to the screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(DZDazzleApplication.getAppContext().getResources(), resId, options);
        if (bitmap == null) {
            throw new GlException("Cannot decode texture resource " + resId);
        }
        int texture = com.obnevex.vizmato_framework.gl.GlUtils.createTexture(bitmap);
        // The bitmap is recycled after the framework helper has made the texture from it.
        bitmap.recycle();
        return texture;
    }

    public static void deleteTexture(int texture) {
        // Wraps the id in a one-element array for glDeleteTextures.
        deleteTextures(new int[]{texture}, 0, 1);
    }

    public static void deleteTextures(int[] textures, int offset, int count) {
        GLES20.glDeleteTextures(count, textures, offset);
    }

    /** Copies the framebuffer rect (left, top)-(right, bottom) into the texture. */
    public static void copyToTexture(int texture, int left, int top, int right, int bottom) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Width and height come from the corners: (10, 20)-(110, 70) copies 100 x 50 pixels and
        // replaces the texture's storage with that size.
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, left, top, right - left, bottom - top, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Copies the framebuffer rect at the viewport origin into the texture at (x, y). */
    public static void copySubImageToTexture(int texture, int x, int y, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Reads from the framebuffer's (0, 0) into existing storage at (x, y), so the texture must
        // already be at least x + width by y + height.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, 0, 0, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
