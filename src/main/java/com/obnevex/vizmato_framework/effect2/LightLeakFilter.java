/*
 * Renders a light-leak effect over a source filter. The effect program samples a tone-map texture
 * and one overlay frame, and a shader flag turns the overlay on or off. prepare loads both
 * textures and the uniform locations, then fills the frame table. draw renders the source and the
 * effect in one of two orders chosen by isOffFrame, and calls advance after every draw except the
 * first. advance carries state from frame to frame: modeIndex, stepped by one timer, enables the
 * overlay in one of its five states, and while it is on, a second timer swaps overlayTexture to
 * the next of the 82 frames.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class LightLeakFilter extends GlFilter {
    /**
     * Frame table filled by fillLeakTextures. Its length of 82 is where leakIndex wraps in
     * advance, so adding a frame means growing both the array and the fill list.
     */
    final private GlTexture[] leakTextures = new GlTexture[82];
    /**
     * Gates frame changes in advance. It is polled on every advance, even while the overlay is
     * off.
     */
    final private FrameRateLimiter leakTimer = FrameRateLimiter.create(25);
    /**
     * Gates each step of modeIndex in advance.
     */
    final private FrameRateLimiter modeTimer = FrameRateLimiter.create(2000L);
    private int tmapUniform;
    private int texture0Uniform;
    private int hasOverlayUniform;

    /**
     * GL handle of the overlay frame now in use. A value of -1 means none is loaded, and advance
     * checks for this before deleting it.
     */
    private int overlayTexture = -1;
    private int tmapTexture;
    /**
     * Runs from 0 to 4 and starts at 0. Only 4 enables the overlay.
     */
    private int modeIndex;
    /**
     * Starts at 0 to match the first frame, which loadHandles loads.
     */
    private int leakIndex = 0;

    LightLeakFilter(RenderContext renderContext) {
        super(407, renderContext);
    }

    /**
     * Returns true only when the base prepare succeeds and all handles and textures load. A
     * GlException is swallowed and yields false. Because loadHandles runs first, a failure there
     * leaves the frame table unfilled.
     */
    @Override public boolean prepare() {
        boolean prepare = false;
        if(super.prepare()) {
            try {
                loadHandles();
                fillLeakTextures();
                prepare = true;
            } catch (GlException e) {
                //ignore.
            }
        }
        return prepare;
    }

    /**
     * Frees the base filter's resources, then the overlay frame and tone map that this filter
     * loaded.
     */
    @Override public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(tmapTexture);
    }

    @Override public void draw(float[] m, FloatBuffer mvpData, int mvpOffset, int mvpStride, float[] matrix, FloatBuffer texData1, int offset1, int stride1, boolean isOffFrame) {
        // The first draw only captures the source and skips advance, so the textures and timers
        // stay untouched until the second draw.
        if(!initialized){
            initialized = true;
            //the first call only draws the source
            pipeline.startCapture(true);
            source.draw(m, mvpData, mvpOffset, mvpStride, matrix, texData1, offset1, stride1);
            pipeline.endCapture();
        }
        else {
            // Both branches bind the framebuffer only when its handle is above -1, passing true
            // for a 90 or 270 degree rotation. They differ in what is captured and what is drawn
            // into the target.
            if (isOffFrame) {
                // Pass A
                pipeline.startCapture(true);
                source.draw(m, mvpData, mvpOffset, mvpStride, matrix, texData1, offset1, stride1);
                pipeline.endCapture();

                //set effect draw params, then draw the effect program on top of the source output
                if(framebuffer > -1)
                      pipeline.bindFramebuffer(framebuffer, (degrees == 90 || degrees == 270));
                // Geometry and draw mode come from drawParams, while the strides come from the
                // caller. Uniforms are set after setupDraw and before drawPrimitives, so the
                // shader reads the current mode and frame.
                pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, mvpStride, stride1);
                bindUniforms();

                // Pass B
                pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
                if(framebuffer > -1)
                    pipeline.unbindFramebuffer();
            }
            else {
                // In this branch the effect program is drawn while capturing, and the source is
                // drawn afterwards into the target. This is the reverse of the off-frame order.
                pipeline.startCapture(true);
                pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, mvpStride, stride1);
                bindUniforms();
                // Pass A
                pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
                pipeline.endCapture();

                //draw the source filter into the target
                if(framebuffer > -1)
                    pipeline.bindFramebuffer(framebuffer, (degrees == 90 || degrees == 270));
                source.draw(m, mvpData, mvpOffset, mvpStride, matrix, texData1, offset1, stride1);
                if(framebuffer > -1)
                    pipeline.unbindFramebuffer();
            }

            // Runs after either branch, so a frame or mode changed here is first seen on the next
            // draw.
            advance();
        }
    }

    /**
     * Loads the first overlay frame and the tone map, then looks up three uniforms. program must
     * already be set by the base prepare, since its programId is read here.
     */
    private void loadHandles() throws GlException {
        //load the first light leak frame
        overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_LOVE_LIGHT_LEAK_00000);

        //load the tone map texture
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_LOVESTRUCK_TMAP);

        hasOverlayUniform = GlUtils.getUniformLocation(program.programId, "hasOverlay");

        tmapUniform = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Uniform = GlUtils.getUniformLocation(program.programId, "sTexture0");
    }

    /**
     * Sets hasOverlay to 1 only in mode 4, so in modes 0 to 3 the overlay stays bound but is
     * flagged off. It then binds the overlay frame and the tone map with clamp-to-edge wrapping,
     * passing 2 and 3 as their slot arguments.
     */
    private void bindUniforms() {
        //update uniform variables
        if(modeIndex == 4) GlUtils.setUniform1i(hasOverlayUniform, 1);
        else GlUtils.setUniform1i(hasOverlayUniform, 0);

        //link texture handles to its uniform variables
        GlUtils.bindTexture(2, texture0Uniform, overlayTexture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, tmapUniform, tmapTexture, WrapMode.CLAMP_TO_EDGE);
    }

    private void advance() {

        //cycle the mode index; the overlay is shown only at index 4
        if(modeTimer.tryTick()) {
            modeIndex++;
            // Wraps after five steps: 4 becomes 5, which resets to 0, so the modes run 0, 1, 2, 3,
            // 4, 0.
            if (modeIndex > 4) modeIndex = 0;
        }

        //while the overlay is on, load the next light leak frame at every tick
        if(leakTimer.tryTick() && modeIndex == 4) {
            // Wraps at the table length: index 81 steps to 82, which resets to 0, so frame 00081
            // is followed by 00000.
            leakIndex++;
            if (leakIndex >= leakTextures.length) leakIndex = 0;
            // The previous frame's handle is deleted before the next frame loads, so only one
            // overlay texture is held at a time. The -1 check skips deletion when no frame is
            // loaded.
            if(overlayTexture != -1) GlUtils.deleteTexture(overlayTexture);
            // The new handle reaches the shader through bindUniforms on the next draw.
            overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), leakTextures[leakIndex]);
        }
    };

    /**
     * Fills the table so that each index equals its frame number, from 0 through 81. prepare calls
     * it once, after loadHandles.
     */
    private void fillLeakTextures() {
        leakTextures[0] = GlTexture.GL_LOVE_LIGHT_LEAK_00000;
        leakTextures[1] = GlTexture.GL_LOVE_LIGHT_LEAK_00001;
        leakTextures[2] = GlTexture.GL_LOVE_LIGHT_LEAK_00002;
        leakTextures[3] = GlTexture.GL_LOVE_LIGHT_LEAK_00003;
        leakTextures[4] = GlTexture.GL_LOVE_LIGHT_LEAK_00004;
        leakTextures[5] = GlTexture.GL_LOVE_LIGHT_LEAK_00005;
        leakTextures[6] = GlTexture.GL_LOVE_LIGHT_LEAK_00006;
        leakTextures[7] = GlTexture.GL_LOVE_LIGHT_LEAK_00007;
        leakTextures[8] = GlTexture.GL_LOVE_LIGHT_LEAK_00008;
        leakTextures[9] = GlTexture.GL_LOVE_LIGHT_LEAK_00009;
        leakTextures[10] = GlTexture.GL_LOVE_LIGHT_LEAK_00010;
        leakTextures[11] = GlTexture.GL_LOVE_LIGHT_LEAK_00011;
        leakTextures[12] = GlTexture.GL_LOVE_LIGHT_LEAK_00012;
        leakTextures[13] = GlTexture.GL_LOVE_LIGHT_LEAK_00013;
        leakTextures[14] = GlTexture.GL_LOVE_LIGHT_LEAK_00014;
        leakTextures[15] = GlTexture.GL_LOVE_LIGHT_LEAK_00015;
        leakTextures[16] = GlTexture.GL_LOVE_LIGHT_LEAK_00016;
        leakTextures[17] = GlTexture.GL_LOVE_LIGHT_LEAK_00017;
        leakTextures[18] = GlTexture.GL_LOVE_LIGHT_LEAK_00018;
        leakTextures[19] = GlTexture.GL_LOVE_LIGHT_LEAK_00019;
        leakTextures[20] = GlTexture.GL_LOVE_LIGHT_LEAK_00020;
        leakTextures[21] = GlTexture.GL_LOVE_LIGHT_LEAK_00021;
        leakTextures[22] = GlTexture.GL_LOVE_LIGHT_LEAK_00022;
        leakTextures[23] = GlTexture.GL_LOVE_LIGHT_LEAK_00023;
        leakTextures[24] = GlTexture.GL_LOVE_LIGHT_LEAK_00024;
        leakTextures[25] = GlTexture.GL_LOVE_LIGHT_LEAK_00025;
        leakTextures[26] = GlTexture.GL_LOVE_LIGHT_LEAK_00026;
        leakTextures[27] = GlTexture.GL_LOVE_LIGHT_LEAK_00027;
        leakTextures[28] = GlTexture.GL_LOVE_LIGHT_LEAK_00028;
        leakTextures[29] = GlTexture.GL_LOVE_LIGHT_LEAK_00029;
        leakTextures[30] = GlTexture.GL_LOVE_LIGHT_LEAK_00030;
        leakTextures[31] = GlTexture.GL_LOVE_LIGHT_LEAK_00031;
        leakTextures[32] = GlTexture.GL_LOVE_LIGHT_LEAK_00032;
        leakTextures[33] = GlTexture.GL_LOVE_LIGHT_LEAK_00033;
        leakTextures[34] = GlTexture.GL_LOVE_LIGHT_LEAK_00034;
        leakTextures[35] = GlTexture.GL_LOVE_LIGHT_LEAK_00035;
        leakTextures[36] = GlTexture.GL_LOVE_LIGHT_LEAK_00036;
        leakTextures[37] = GlTexture.GL_LOVE_LIGHT_LEAK_00037;
        leakTextures[38] = GlTexture.GL_LOVE_LIGHT_LEAK_00038;
        leakTextures[39] = GlTexture.GL_LOVE_LIGHT_LEAK_00039;
        leakTextures[40] = GlTexture.GL_LOVE_LIGHT_LEAK_00040;
        leakTextures[41] = GlTexture.GL_LOVE_LIGHT_LEAK_00041;
        leakTextures[42] = GlTexture.GL_LOVE_LIGHT_LEAK_00042;
        leakTextures[43] = GlTexture.GL_LOVE_LIGHT_LEAK_00043;
        leakTextures[44] = GlTexture.GL_LOVE_LIGHT_LEAK_00044;
        leakTextures[45] = GlTexture.GL_LOVE_LIGHT_LEAK_00045;
        leakTextures[46] = GlTexture.GL_LOVE_LIGHT_LEAK_00046;
        leakTextures[47] = GlTexture.GL_LOVE_LIGHT_LEAK_00047;
        leakTextures[48] = GlTexture.GL_LOVE_LIGHT_LEAK_00048;
        leakTextures[49] = GlTexture.GL_LOVE_LIGHT_LEAK_00049;
        leakTextures[50] = GlTexture.GL_LOVE_LIGHT_LEAK_00050;
        leakTextures[51] = GlTexture.GL_LOVE_LIGHT_LEAK_00051;
        leakTextures[52] = GlTexture.GL_LOVE_LIGHT_LEAK_00052;
        leakTextures[53] = GlTexture.GL_LOVE_LIGHT_LEAK_00053;
        leakTextures[54] = GlTexture.GL_LOVE_LIGHT_LEAK_00054;
        leakTextures[55] = GlTexture.GL_LOVE_LIGHT_LEAK_00055;
        leakTextures[56] = GlTexture.GL_LOVE_LIGHT_LEAK_00056;
        leakTextures[57] = GlTexture.GL_LOVE_LIGHT_LEAK_00057;
        leakTextures[58] = GlTexture.GL_LOVE_LIGHT_LEAK_00058;
        leakTextures[59] = GlTexture.GL_LOVE_LIGHT_LEAK_00059;
        leakTextures[60] = GlTexture.GL_LOVE_LIGHT_LEAK_00060;
        leakTextures[61] = GlTexture.GL_LOVE_LIGHT_LEAK_00061;
        leakTextures[62] = GlTexture.GL_LOVE_LIGHT_LEAK_00062;
        leakTextures[63] = GlTexture.GL_LOVE_LIGHT_LEAK_00063;
        leakTextures[64] = GlTexture.GL_LOVE_LIGHT_LEAK_00064;
        leakTextures[65] = GlTexture.GL_LOVE_LIGHT_LEAK_00065;
        leakTextures[66] = GlTexture.GL_LOVE_LIGHT_LEAK_00066;
        leakTextures[67] = GlTexture.GL_LOVE_LIGHT_LEAK_00067;
        leakTextures[68] = GlTexture.GL_LOVE_LIGHT_LEAK_00068;
        leakTextures[69] = GlTexture.GL_LOVE_LIGHT_LEAK_00069;
        leakTextures[70] = GlTexture.GL_LOVE_LIGHT_LEAK_00070;
        leakTextures[71] = GlTexture.GL_LOVE_LIGHT_LEAK_00071;
        leakTextures[72] = GlTexture.GL_LOVE_LIGHT_LEAK_00072;
        leakTextures[73] = GlTexture.GL_LOVE_LIGHT_LEAK_00073;
        leakTextures[74] = GlTexture.GL_LOVE_LIGHT_LEAK_00074;
        leakTextures[75] = GlTexture.GL_LOVE_LIGHT_LEAK_00075;
        leakTextures[76] = GlTexture.GL_LOVE_LIGHT_LEAK_00076;
        leakTextures[77] = GlTexture.GL_LOVE_LIGHT_LEAK_00077;
        leakTextures[78] = GlTexture.GL_LOVE_LIGHT_LEAK_00078;
        leakTextures[79] = GlTexture.GL_LOVE_LIGHT_LEAK_00079;
        leakTextures[80] = GlTexture.GL_LOVE_LIGHT_LEAK_00080;
        leakTextures[81] = GlTexture.GL_LOVE_LIGHT_LEAK_00081;
    }
}
