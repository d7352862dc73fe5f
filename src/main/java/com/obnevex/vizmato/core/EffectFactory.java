/*
 * Builds the drawing Effect for a source id by passing the id and the shared GlContext to the
 * effects package's FilterFactory.
 */
package com.obnevex.vizmato.core;

import com.obnevex.vizmato.effects.Effect;
import com.obnevex.vizmato.effects.FilterFactory;
import com.obnevex.vizmato.opengl.GlContext;

class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();

    static Effect create(int sourceId, GlContext glHelper) {
        return FilterFactory.createFilter(sourceId, glHelper);
    }
}
