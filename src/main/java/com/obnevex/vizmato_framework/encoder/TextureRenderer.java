package com.obnevex.vizmato_framework.encoder;

import android.opengl.Matrix;

/**
 * The display transform of the frames MovieEncoder renders: a rotation in degrees about the
 * frame centre, applied on top of the texture matrix.
 */
public class TextureRenderer {
    private final float[] transform = new float[16];

    public TextureRenderer(int degrees) {
        Matrix.setIdentityM(transform, 0);
        Matrix.translateM(transform, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(transform, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(transform, 0, -0.5f, -0.5f, 0f);
    }

    /**
     * out = transform x in.
     */
    public void computeMatrix(float[] in, float[] out) {
        Matrix.multiplyMM(out, 0, transform, 0, in, 0);
    }

    /**
     * Copies in to out, flipped upside down when flip is set (GL frames are stored bottom up).
     */
    public void applyTransform(float[] in, float[] out, boolean flip) {
        System.arraycopy(in, 0, out, 0, 16);
        if (flip) {
            Matrix.translateM(out, 0, 0f, 1f, 0f);
            Matrix.scaleM(out, 0, 1f, -1f, 1f);
        }
    }

    /**
     * out = texMatrix x transform: the texture matrix with the display transform merged in.
     */
    public void combineTransform(float[] texMatrix, float[] out) {
        Matrix.multiplyMM(out, 0, texMatrix, 0, transform, 0);
    }
}
