package com.obnevex.vizmato_framework.exception;

/**
 * Unchecked error of the framework player and camera. Codes: 0 wrong state or released, 1 bad
 * argument, 2 timeline not built, 3 file missing.
 */
public class CameraException extends RuntimeException {
    public CameraException(int code) {
        super("Framework error " + code);
    }
}
