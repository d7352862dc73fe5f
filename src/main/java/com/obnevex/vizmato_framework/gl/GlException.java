package com.obnevex.vizmato_framework.gl;

/**
 * A GL call or resource of the framework's effects failed. Unchecked: the draw paths catch it
 * around calls that declare nothing.
 */
public class GlException extends RuntimeException {

    public GlException(String message) {
        super(message);
    }
}
