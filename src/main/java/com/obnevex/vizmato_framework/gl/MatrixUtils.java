package com.obnevex.vizmato_framework.gl;

/**
 * 4x4 matrices in GL's column-major order; angles in radians. Every method may be given the same
 * array as input and output.
 */
public class MatrixUtils {

    private MatrixUtils() {
    }

    public static void setIdentity(float[] m) {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    /** out = a × b */
    public static void multiply(float[] a, float[] b, float[] out) {
        float[] result = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += a[row + 4 * k] * b[k + 4 * col];
                }
                result[row + 4 * col] = sum;
            }
        }
        System.arraycopy(result, 0, out, 0, 16);
    }

    /** out = rotation about z by rad */
    public static void setRotation(float rad, float[] out) {
        setIdentity(out);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        out[0] = c;
        out[1] = s;
        out[4] = -s;
        out[5] = c;
    }

    /** out = scale by (v[0], v[1], v[2]) */
    public static void setScale(float[] v, float[] out) {
        setIdentity(out);
        out[0] = v[0];
        out[5] = v[1];
        out[10] = v[2];
    }

    /** out = translation by (v[0], v[1], v[2]) */
    public static void setTranslation(float[] v, float[] out) {
        setIdentity(out);
        out[12] = v[0];
        out[13] = v[1];
        out[14] = v[2];
    }

    /** dst = src × rotation by rad */
    public static void rotate(float[] src, float[] dst, float rad) {
        float[] r = new float[16];
        setRotation(rad, r);
        multiply(src, r, dst);
    }

    /** dst = src × translation by (x, y) */
    public static void translate(float[] src, float[] dst, float x, float y) {
        float[] t = new float[16];
        setTranslation(new float[]{x, y, 0f}, t);
        multiply(src, t, dst);
    }

    /** dst = src × scale by (sx, sy) */
    public static void scale(float[] src, float[] dst, float sx, float sy) {
        float[] s = new float[16];
        setScale(new float[]{sx, sy, 1f}, s);
        multiply(src, s, dst);
    }

    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }
}
