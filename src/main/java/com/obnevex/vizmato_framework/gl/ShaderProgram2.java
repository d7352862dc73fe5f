package com.obnevex.vizmato_framework.gl;

/**
 * The program of a flavour pass (GlFilter): it draws the captured frame with the flavour's own
 * textures.
 */
public class ShaderProgram2 extends ShaderProgram {

    public ShaderProgram2(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
