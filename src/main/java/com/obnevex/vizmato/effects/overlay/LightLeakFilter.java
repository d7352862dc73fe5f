/*
 * Renders a GL effect that combines the stage's output with an animated light-leak frame sequence
 * and a second, fixed texture. prepare loads both textures and the uniform locations, then fills
 * the 82-entry frame table. Each draw renders the stage and the effect quad in an order chosen by
 * isPreEffect, then calls advance. advance steps a five-value phase on one timer and, only while
 * the phase is 4, swaps the leak texture to the next frame on a second timer. The hasOverlay
 * uniform tells the shader whether phase 4 is active, and release frees both textures.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class LightLeakFilter extends GlEffect {
    /**
     * Frames in playback order; the array length is the point where leakIndex wraps, so it must
     * match the number of slots initLeakResources fills.
     */
    private final GlTexture[] leakResources = new GlTexture[82];

    /**
     * Paces leak-frame swaps, which are checked only while phase is 4.
     */
    private final FrameTimer frameTimer = FrameTimer.forFps(25);
    /**
     * Paces phase steps, which happen in every phase.
     */
    private final FrameTimer phaseTimer = FrameTimer.forIntervalMillis(2000L);

    /**
     * GL handle of the leak frame currently loaded; -1 means none, and advance checks for -1
     * before deleting it.
     */
    private int leakTexture = -1, tmapTexture;
    /**
     * Slot in leakResources of the frame held by leakTexture, kept in 0..81.
     */
    private int leakIndex = 0;
    /**
     * Ranges over 0..4; only the value 4 turns the overlay on and lets frames advance.
     */
    private int phase;
    private int hasOverlayLocation, textureLocation, tmapLocation;

    LightLeakFilter(GlContext context) {
        super(407, context);
    }

    /**
     * Textures load only after super.prepare() succeeds, because loadTextures reads program.handle
     * to look up uniforms. A GlException is printed and reported as false, so callers see a failed
     * prepare rather than an exception.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                loadTextures();
                initLeakResources();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void loadTextures() throws GlException {
        // Starts on the first leak frame, which matches leakIndex 0.
        leakTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_LOVE_LIGHT_LEAK_00000);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_LOVESTRUCK_TMAP);
        hasOverlayLocation = GlUtils.getUniformLocation(program.handle, "hasOverlay");
        tmapLocation = GlUtils.getUniformLocation(program.handle, "sTextureTM");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
    }

    /**
     * Sets hasOverlay to 1 in phase 4 and 0 otherwise, then binds the leak frame to texture unit 2
     * and the tmap texture to unit 3, both clamped to edge. It must run after useProgram, because
     * GL uniform calls apply to the program that is current.
     */
    private void bindTextures() {
        if (phase == 4) {
            GlUtils.setUniform1i(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniform1i(hasOverlayLocation, 0);
        }
        GlUtils.bindTexture( 2, textureLocation, leakTexture, TextureFilter.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, tmapLocation, tmapTexture, TextureFilter.CLAMP_TO_EDGE);
    }

    private void advance() {
        // Phases cycle 0..4; the animated leak overlay only plays in phase 4
        if (phaseTimer.hasElapsed()) {
            // Example: phase 3 becomes 4 and stays; from 4 the increment gives 5, which is above
            // 4, so phase wraps to 0.
            phase = ++phase > 4 ? 0 : phase;
        }
        if (frameTimer.hasElapsed() && phase == 4) {
            // Example: from 81 the increment gives 82, which is >= the length 82, so the index
            // wraps to 0.
            leakIndex = ++leakIndex >= leakResources.length ? 0 : leakIndex;
            // The previous frame's texture is freed before the next one is loaded into the same
            // field.
            if (leakTexture != -1) GlUtils.deleteTexture(leakTexture);
            // Loads a new GL texture from the table on every swap, so the frame rate depends on
            // how fast TextureLoader decodes.
            leakTexture = TextureLoader.loadTexture(TextureLoader.getContext(), leakResources[leakIndex]);
        }
    }

    /**
     * Must run before the first advance, because advance indexes this table and an unfilled slot
     * would be null.
     */
    private void initLeakResources() {
        leakResources[0] = GlTexture.GL_LOVE_LIGHT_LEAK_00000;
        leakResources[1] = GlTexture.GL_LOVE_LIGHT_LEAK_00001;
        leakResources[2] = GlTexture.GL_LOVE_LIGHT_LEAK_00002;
        leakResources[3] = GlTexture.GL_LOVE_LIGHT_LEAK_00003;
        leakResources[4] = GlTexture.GL_LOVE_LIGHT_LEAK_00004;
        leakResources[5] = GlTexture.GL_LOVE_LIGHT_LEAK_00005;
        leakResources[6] = GlTexture.GL_LOVE_LIGHT_LEAK_00006;
        leakResources[7] = GlTexture.GL_LOVE_LIGHT_LEAK_00007;
        leakResources[8] = GlTexture.GL_LOVE_LIGHT_LEAK_00008;
        leakResources[9] = GlTexture.GL_LOVE_LIGHT_LEAK_00009;
        leakResources[10] = GlTexture.GL_LOVE_LIGHT_LEAK_00010;
        leakResources[11] = GlTexture.GL_LOVE_LIGHT_LEAK_00011;
        leakResources[12] = GlTexture.GL_LOVE_LIGHT_LEAK_00012;
        leakResources[13] = GlTexture.GL_LOVE_LIGHT_LEAK_00013;
        leakResources[14] = GlTexture.GL_LOVE_LIGHT_LEAK_00014;
        leakResources[15] = GlTexture.GL_LOVE_LIGHT_LEAK_00015;
        leakResources[16] = GlTexture.GL_LOVE_LIGHT_LEAK_00016;
        leakResources[17] = GlTexture.GL_LOVE_LIGHT_LEAK_00017;
        leakResources[18] = GlTexture.GL_LOVE_LIGHT_LEAK_00018;
        leakResources[19] = GlTexture.GL_LOVE_LIGHT_LEAK_00019;
        leakResources[20] = GlTexture.GL_LOVE_LIGHT_LEAK_00020;
        leakResources[21] = GlTexture.GL_LOVE_LIGHT_LEAK_00021;
        leakResources[22] = GlTexture.GL_LOVE_LIGHT_LEAK_00022;
        leakResources[23] = GlTexture.GL_LOVE_LIGHT_LEAK_00023;
        leakResources[24] = GlTexture.GL_LOVE_LIGHT_LEAK_00024;
        leakResources[25] = GlTexture.GL_LOVE_LIGHT_LEAK_00025;
        leakResources[26] = GlTexture.GL_LOVE_LIGHT_LEAK_00026;
        leakResources[27] = GlTexture.GL_LOVE_LIGHT_LEAK_00027;
        leakResources[28] = GlTexture.GL_LOVE_LIGHT_LEAK_00028;
        leakResources[29] = GlTexture.GL_LOVE_LIGHT_LEAK_00029;
        leakResources[30] = GlTexture.GL_LOVE_LIGHT_LEAK_00030;
        leakResources[31] = GlTexture.GL_LOVE_LIGHT_LEAK_00031;
        leakResources[32] = GlTexture.GL_LOVE_LIGHT_LEAK_00032;
        leakResources[33] = GlTexture.GL_LOVE_LIGHT_LEAK_00033;
        leakResources[34] = GlTexture.GL_LOVE_LIGHT_LEAK_00034;
        leakResources[35] = GlTexture.GL_LOVE_LIGHT_LEAK_00035;
        leakResources[36] = GlTexture.GL_LOVE_LIGHT_LEAK_00036;
        leakResources[37] = GlTexture.GL_LOVE_LIGHT_LEAK_00037;
        leakResources[38] = GlTexture.GL_LOVE_LIGHT_LEAK_00038;
        leakResources[39] = GlTexture.GL_LOVE_LIGHT_LEAK_00039;
        leakResources[40] = GlTexture.GL_LOVE_LIGHT_LEAK_00040;
        leakResources[41] = GlTexture.GL_LOVE_LIGHT_LEAK_00041;
        leakResources[42] = GlTexture.GL_LOVE_LIGHT_LEAK_00042;
        leakResources[43] = GlTexture.GL_LOVE_LIGHT_LEAK_00043;
        leakResources[44] = GlTexture.GL_LOVE_LIGHT_LEAK_00044;
        leakResources[45] = GlTexture.GL_LOVE_LIGHT_LEAK_00045;
        leakResources[46] = GlTexture.GL_LOVE_LIGHT_LEAK_00046;
        leakResources[47] = GlTexture.GL_LOVE_LIGHT_LEAK_00047;
        leakResources[48] = GlTexture.GL_LOVE_LIGHT_LEAK_00048;
        leakResources[49] = GlTexture.GL_LOVE_LIGHT_LEAK_00049;
        leakResources[50] = GlTexture.GL_LOVE_LIGHT_LEAK_00050;
        leakResources[51] = GlTexture.GL_LOVE_LIGHT_LEAK_00051;
        leakResources[52] = GlTexture.GL_LOVE_LIGHT_LEAK_00052;
        leakResources[53] = GlTexture.GL_LOVE_LIGHT_LEAK_00053;
        leakResources[54] = GlTexture.GL_LOVE_LIGHT_LEAK_00054;
        leakResources[55] = GlTexture.GL_LOVE_LIGHT_LEAK_00055;
        leakResources[56] = GlTexture.GL_LOVE_LIGHT_LEAK_00056;
        leakResources[57] = GlTexture.GL_LOVE_LIGHT_LEAK_00057;
        leakResources[58] = GlTexture.GL_LOVE_LIGHT_LEAK_00058;
        leakResources[59] = GlTexture.GL_LOVE_LIGHT_LEAK_00059;
        leakResources[60] = GlTexture.GL_LOVE_LIGHT_LEAK_00060;
        leakResources[61] = GlTexture.GL_LOVE_LIGHT_LEAK_00061;
        leakResources[62] = GlTexture.GL_LOVE_LIGHT_LEAK_00062;
        leakResources[63] = GlTexture.GL_LOVE_LIGHT_LEAK_00063;
        leakResources[64] = GlTexture.GL_LOVE_LIGHT_LEAK_00064;
        leakResources[65] = GlTexture.GL_LOVE_LIGHT_LEAK_00065;
        leakResources[66] = GlTexture.GL_LOVE_LIGHT_LEAK_00066;
        leakResources[67] = GlTexture.GL_LOVE_LIGHT_LEAK_00067;
        leakResources[68] = GlTexture.GL_LOVE_LIGHT_LEAK_00068;
        leakResources[69] = GlTexture.GL_LOVE_LIGHT_LEAK_00069;
        leakResources[70] = GlTexture.GL_LOVE_LIGHT_LEAK_00070;
        leakResources[71] = GlTexture.GL_LOVE_LIGHT_LEAK_00071;
        leakResources[72] = GlTexture.GL_LOVE_LIGHT_LEAK_00072;
        leakResources[73] = GlTexture.GL_LOVE_LIGHT_LEAK_00073;
        leakResources[74] = GlTexture.GL_LOVE_LIGHT_LEAK_00074;
        leakResources[75] = GlTexture.GL_LOVE_LIGHT_LEAK_00075;
        leakResources[76] = GlTexture.GL_LOVE_LIGHT_LEAK_00076;
        leakResources[77] = GlTexture.GL_LOVE_LIGHT_LEAK_00077;
        leakResources[78] = GlTexture.GL_LOVE_LIGHT_LEAK_00078;
        leakResources[79] = GlTexture.GL_LOVE_LIGHT_LEAK_00079;
        leakResources[80] = GlTexture.GL_LOVE_LIGHT_LEAK_00080;
        leakResources[81] = GlTexture.GL_LOVE_LIGHT_LEAK_00081;
    }

    @Override
    public void draw(float[] vertex, FloatBuffer vb, int vertexBufferId, int vertexCount, float[] texture, FloatBuffer tb, int textureBufferId, int textureCount, boolean isPreEffect) {

        // On the first call only, the stage is rendered once into the framebuffer and isPreDraw is
        // set. Outside preview that call returns here, so it draws no effect quad and skips
        // advance.
        if (!isPreDraw) {
            isPreDraw = true;
            // bindFramebuffer is told whether the rotation is 90 or 270.
            final boolean is90or270 = this.rotation == 90 || this.rotation == 270;
            renderer.bindFramebuffer(true, is90or270);
            stage.draw(vertex, vb, vertexBufferId, vertexCount, texture, tb, textureBufferId, textureCount);
            renderer.unbindFramebuffer();

            if (!renderer.isPreview())
                return;
        }

        // Pre-effect order: the stage renders into the framebuffer first, and after unbinding, the
        // effect quad is drawn with the aux texture bound when auxTexture is non-negative.
        if (isPreEffect) {

            final boolean is90or270 = this.rotation == 90 || this.rotation == 270;
            renderer.bindFramebuffer(true, is90or270);
            stage.draw(vertex, vb, vertexBufferId, vertexCount, texture, tb, textureBufferId, textureCount);
            renderer.unbindFramebuffer();

            if (auxTexture > -1) {
                renderer.bindAuxTexture(auxTexture, this.rotation == 90 || this.rotation == 270);
            }

            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexCount, textureCount);
            bindTextures();
            renderer.drawQuad(program, quad.indices, quad.indexCount);

            if (auxTexture > -1)
                renderer.unbindAuxTexture();
        } else {
            // Reversed order: the effect quad renders into the framebuffer first, then the stage
            // draws with the aux texture bound.
            final boolean is90or270 = this.rotation == 90 || this.rotation == 270;
            renderer.bindFramebuffer(true, is90or270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexCount, textureCount);
            bindTextures();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            renderer.unbindFramebuffer();

            if (auxTexture > -1) {
                renderer.bindAuxTexture(auxTexture, this.rotation == 90 || this.rotation == 270);
            }

            stage.draw(vertex, vb, vertexBufferId, vertexCount, texture, tb, textureBufferId, textureCount);

            if (auxTexture > -1)
                renderer.unbindAuxTexture();
        }

        // Timers are polled once for each draw that reaches this line, so phase and frame can
        // change no faster than draw calls arrive.
        advance();
    }

    /**
     * The base release runs first, then both textures are deleted. leakTexture goes back to -1 so
     * a later advance does not delete the freed handle again; tmapTexture goes back to 0.
     */
    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(leakTexture);
        GlUtils.deleteTexture(tmapTexture);
        leakTexture = -1;
        tmapTexture = 0;
    }
}
