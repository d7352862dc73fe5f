package com.obnevex.vizmato.opengl;

/**
 * Full-screen program of a flavour filter (drawn through GlContext.useProgram).
 */
public class SimpleGlProgram extends ProgramHandle {

    public SimpleGlProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
