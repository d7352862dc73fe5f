/*
 * Draws the incoming quad scaled uniformly by a value that cycles through a few fixed steps,
 * driven by a 25 fps FrameTimer. Each draw first advances the pulse in onPreDraw, which writes
 * scaleX and scaleY. computeTransform then builds this.mvpMatrix from them before the program is
 * applied and the quad drawn.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.core.FrameTimer;

import java.nio.FloatBuffer;

class PulseScaleEffect extends Effect {
    private float scale = 1.0f;
    private int frameCounter = 0;
    private int pulseStep = 0;
    private final FrameTimer pulseTimer = FrameTimer.forFps(25);

    PulseScaleEffect(GlContext glContext) {
        super(glContext, 32, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int coordsPerTexCoord, int texCoordStride) {
        onPreDraw();
        computeTransform(mvpMatrix);
        glHelper.applyProgram(program, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, texCoordBuffer, coordsPerTexCoord, texCoordStride);
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }

    // On every third timer tick the scale steps 1.1 -> 1.4 -> 1.0.
    @Override
    protected void onPreDraw() {
        // Nothing changes between timer ticks. Tracing frameCounter: ticks 0, 3 and 6 set the
        // scale to 1.1, 1.4 and 1.0, and tick 9 returns to 1.1, so one cycle spans nine ticks.
        // scaleX and scaleY are rewritten on every tick, including those that keep the scale.
        if( pulseTimer.hasElapsed() ){
            if( frameCounter%3 ==0 ){
                if( pulseStep == 0 ) {
                    scale = 1.1f;
                    pulseStep = 1;
                } else if( pulseStep == 1) {
                    scale = 1.4f;
                    pulseStep = 2;
                } else if( pulseStep == 2 ) {
                    pulseStep = 0;
                    scale = 1f;
                } else {
                    pulseStep = 0;
                }
            }
            frameCounter++;
            scaleX = scaleY = scale;
        }

    }
}
