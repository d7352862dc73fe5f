package com.obnevex.vizmato_framework.gl;

/**
 * How GlUtils.bindTexture samples a texture: clamped at the edges, linear (edges left as they
 * are), or repeated for scrolling and tiled layers.
 */
public enum WrapMode {
    CLAMP_TO_EDGE,
    LINEAR,
    REPEAT
}
