/*
 * Passes flavour and blend ids, with the shared GlContext, to the overlay package's FilterFactory
 * and returns the GlEffect it builds.
 */
package com.obnevex.vizmato.core;

import com.obnevex.vizmato.effects.overlay.GlEffect;
import com.obnevex.vizmato.opengl.GlContext;

class FilterFactory {

    static GlEffect create(int flavourId, int blendEffect, GlContext glHelper) {
        return com.obnevex.vizmato.effects.overlay.FilterFactory.createFlavour(flavourId, blendEffect, glHelper);
    }

}
