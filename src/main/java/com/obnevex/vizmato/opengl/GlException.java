package com.obnevex.vizmato.opengl;

/**
 * A GL call, program link or texture load failed. Unchecked: the renderer catches it around draw.
 */
public class GlException extends RuntimeException {

    public GlException(String message) {
        super(message);
    }
}
