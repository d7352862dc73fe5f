package com.obnevex.vizmato.encoder;

import com.obnevex.vizmato.opengl.GlTextureRef;

public interface RendererControl {
    void setEnabled(boolean enabled);

    void setTransform(float[] matrix, float rotation);

    void setInputTexture(GlTextureRef textureRef);

    void prepare();

    void release();

    void reset();

    boolean isReady();

    void flush();

    void setCameraTexture(int texture);
}
