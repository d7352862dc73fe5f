/*
 * Passes a flavour id, a video effect id and a render context to effect2.EffectFactory and returns
 * the GlFilter chain it builds.
 */
package com.obnevex.vizmato_framework.effect;

import com.obnevex.vizmato_framework.effect2.EffectFactory;
import com.obnevex.vizmato_framework.effect2.GlFilter;
import com.obnevex.vizmato_framework.gl.RenderContext;

class PipelineFactory {

    static GlFilter create(int flavourId, int effectId, RenderContext renderContext) {
        return EffectFactory.createEffect(flavourId, effectId, renderContext);
    }
}
