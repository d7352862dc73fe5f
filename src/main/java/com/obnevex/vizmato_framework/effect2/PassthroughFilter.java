/*
 * Draws the source filter straight into the target framebuffer. It uses a simple program chosen by
 * the source's draw phase and adds no separate effect pass.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.ShaderPrograms;
import com.obnevex.vizmato_framework.effect.overlay.DrawPhase;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.FloatBuffer;

public class PassthroughFilter extends GlFilter {

    public PassthroughFilter(RenderContext renderContext) {
        super(500, renderContext);
    }

    @Override
    public void draw(float[] m, FloatBuffer mvpData, int mvpOffset, int mvpStride, float[] matrix, FloatBuffer texData1, int offset1, int stride1, boolean isOffFrame) {
        // Called with false, unlike the capture calls in the effect filters, and no endCapture
        // follows in this method. The source is drawn into the framebuffer only when its handle is
        // above -1.
        pipeline.startCapture(false);

        if(framebuffer > -1)
            pipeline.bindFramebuffer(framebuffer, (degrees == 90 || degrees == 270));
        source.draw(m, mvpData, mvpOffset, mvpStride, matrix, texData1, offset1, stride1);
        if(framebuffer > -1)
            pipeline.unbindFramebuffer();
    }

    /**
     * Releases any earlier program first, then picks the simple program for this effect id and for
     * whether the source is pre-draw. It loads the source and links the program. A
     * NullPointerException or GlException makes it return false.
     */
    @Override public boolean prepare() {
        boolean prepare = true;
        if(program != null) release();
        program = ShaderPrograms.getInstance().getSimpleProgram(effectId, source.getPassType() == DrawPhase.PRE_DRAW);
        try {
            source.load(false);
            program = RenderContext.linkProgram(program);
        } catch (NullPointerException | GlException e) {
            prepare = false;
        }
        return prepare;
    }

}
