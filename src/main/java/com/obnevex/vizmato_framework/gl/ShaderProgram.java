package com.obnevex.vizmato_framework.gl;

/**
 * The sources of one effect program and, once RenderContext.linkProgram has built it, its GL ids.
 */
public class ShaderProgram {

    public final String vertexSource;
    public final String fragmentSource;
    public int programId;
    public int vertexShaderId;
    public int fragmentShaderId;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
