package com.obnevex.vizmato.encoder;

import android.view.Surface;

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

    /** The surface the frames are shown on (width x height), null for none. */
    void setPreviewSurface(Surface surface, int width, int height);

    /** The recording's encoder, whose input surface gets each frame too; null while none records. */
    void setEncoder(MovieEncoder encoder);

    /** Runs this instant action (a FilterRepository FILTER_ID, -1 for none) on the frames. */
    void setAction(int filterId);

    /** Told when the running instant action's effect ends. */
    void setListener(PlaybackEventListener listener);
}
