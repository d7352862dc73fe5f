/*
 * Runs the ConvolutionEffect filter with ids 4 and 3 and intensity 1.0.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

class EdgeDetectEffect extends ConvolutionEffect {

    EdgeDetectEffect(RenderContext rc) {
        super(rc, 4, 3, 1.0f);
    }

}
