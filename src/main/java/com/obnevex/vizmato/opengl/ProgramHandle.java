package com.obnevex.vizmato.opengl;

/**
 * A GL program and its two shaders, built from source text by GlContext.linkProgram.
 */
public class ProgramHandle {
    final String vertexSource;
    final String fragmentSource;
    public int handle;
    public int vertexShader;
    public int fragmentShader;

    public ProgramHandle(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
