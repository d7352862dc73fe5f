package com.obnevex.vizmato.opengl;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrix helpers. Angles are in radians and turn about the z axis. The forms
 * taking (src, dst, ...) write src multiplied by the new transform into dst.
 */
public class MatrixUtils {

    private static final float[] temp = new float[32];

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    /** out = a x b; out may be a or b. */
    public static synchronized void multiply(float[] a, float[] b, float[] out) {
        Matrix.multiplyMM(temp, 0, a, 0, b, 0);
        System.arraycopy(temp, 0, out, 0, 16);
    }

    public static void setRotation(float radians, float[] out) {
        Matrix.setRotateM(out, 0, (float) Math.toDegrees(radians), 0.0f, 0.0f, 1.0f);
    }

    /** Sets m to the scale matrix of (x, y, z). */
    public static void scale(float[] vector, float[] m) {
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, vector[0], vector[1], vector[2]);
    }

    public static void setTranslation(float[] vector, float[] m) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, vector[0], vector[1], vector[2]);
    }

    public static synchronized void rotate(float[] src, float[] dst, float radians) {
        Matrix.setRotateM(temp, 16, (float) Math.toDegrees(radians), 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(temp, 0, src, 0, temp, 16);
        System.arraycopy(temp, 0, dst, 0, 16);
    }

    public static void scale(float[] src, float[] dst, float x, float y) {
        if (src != dst) {
            copy(src, dst);
        }
        Matrix.scaleM(dst, 0, x, y, 1.0f);
    }

    public static void translate(float[] src, float[] dst, float x, float y) {
        if (src != dst) {
            copy(src, dst);
        }
        Matrix.translateM(dst, 0, x, y, 0.0f);
    }
}
