package com.obnevex.vizmato_framework.effect;

import com.obnevex.vizmato_framework.effect.overlay.Effect;
import com.obnevex.vizmato_framework.gl.RenderContext;

/**
 * Factory class that build a {@link Effect} instance.
 */
class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();

    /**
     * Build a {@link Effect} instance. The effect is based on {@code effectId} and also it uses {@code context} for rendering.
     *
     * @param effectId effect id
     * @param context  rendering context
     * @return a {@link Effect} instance.
     */
    static Effect create(int effectId, RenderContext context) {
        // Every effect id is resolved by overlay.EffectFactory, including the overlay layer id that
        // EffectPipeline requests. The effect renders through {@code context}.
        return com.obnevex.vizmato_framework.effect.overlay.EffectFactory.create(effectId, context);
    }
}
