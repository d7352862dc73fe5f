package com.obnevex.vizmato_framework.encoder;

import android.opengl.EGLContext;

import java.util.HashMap;

/**
 * What MovieEncoder.startRecording needs: the context to share textures with, the output size and
 * bit rate, the effect id and the flavour parameters (FLAVOUR_ID, FILTER_VIDEO_EFFECT).
 */
public class EncoderConfig {
    public EGLContext eglContext;
    public int width;
    public int height;
    public int bitRate;
    public int filterId;
    public HashMap<String, Object> parameters;
}
