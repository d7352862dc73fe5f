package com.obnevex.vizmato.opengl;

/**
 * A texture handed to a renderer as its input (RendererControl.setInputTexture). Its callers use
 * the type only.
 */
public class GlTextureRef {
}
