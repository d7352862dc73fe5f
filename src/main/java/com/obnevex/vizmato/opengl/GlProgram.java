package com.obnevex.vizmato.opengl;

/**
 * Program of a source effect (drawn through GlContext.applyProgram).
 */
public class GlProgram extends ProgramHandle {

    public GlProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
