package com.obnevex.vizmato.opengl;

import android.opengl.GLES20;

/**
 * Sampling mode a texture is bound with: min/mag filter and wrap.
 */
public enum TextureFilter {
    CLAMP_TO_EDGE(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE),
    LINEAR(GLES20.GL_LINEAR, GLES20.GL_REPEAT),
    REPEAT(GLES20.GL_LINEAR, GLES20.GL_REPEAT);

    final int filter;
    final int wrap;

    TextureFilter(int filter, int wrap) {
        this.filter = filter;
        this.wrap = wrap;
    }
}
