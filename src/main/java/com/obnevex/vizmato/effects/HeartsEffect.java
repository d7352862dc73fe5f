/*
 * Plays a hearts animation as a non-looping frame sequence. The constructor passes the context and
 * a constant to FrameSequenceFilter and marks the frames as bitmaps. loadFrames then registers 114
 * textures, VHEARTS_00001 through VHEARTS_00114, in playback order. Once the list is complete,
 * looping is disabled and opacity is taken from the final frame's texture. Unlike the gift effect,
 * it sets no vertical offset and does not read the viewport.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

/**
 * Everything besides the frame list and the flags set here is inherited from FrameSequenceFilter,
 * which reads usesBitmapFrames, looping and opacity when it draws.
 */
class HeartsEffect extends FrameSequenceFilter {

    /**
     * No viewport or offset setup happens here, so the frames keep whatever placement
     * FrameSequenceFilter applies by default.
     */
    HeartsEffect(GlContext glContext) {
        // The constant 45 is passed straight through; its meaning is defined by
        // FrameSequenceFilter.
        super(glContext, 45);
        // Marks the frames added in loadFrames as bitmap textures for the base class.
        usesBitmapFrames = true;
    }

    /**
     * Each addFrame call appends one frame, so the n-th call adds VHEARTS with number n. For
     * example, the 50th call adds VHEARTS_00050. The order of the calls is the order in which the
     * frames play.
     */
    @Override
    protected void loadFrames() {
        addFrame(GlTexture.GL_VHEARTS_00001);
        addFrame(GlTexture.GL_VHEARTS_00002);
        addFrame(GlTexture.GL_VHEARTS_00003);
        addFrame(GlTexture.GL_VHEARTS_00004);
        addFrame(GlTexture.GL_VHEARTS_00005);
        addFrame(GlTexture.GL_VHEARTS_00006);
        addFrame(GlTexture.GL_VHEARTS_00007);
        addFrame(GlTexture.GL_VHEARTS_00008);
        addFrame(GlTexture.GL_VHEARTS_00009);
        addFrame(GlTexture.GL_VHEARTS_00010);
        addFrame(GlTexture.GL_VHEARTS_00011);
        addFrame(GlTexture.GL_VHEARTS_00012);
        addFrame(GlTexture.GL_VHEARTS_00013);
        addFrame(GlTexture.GL_VHEARTS_00014);
        addFrame(GlTexture.GL_VHEARTS_00015);
        addFrame(GlTexture.GL_VHEARTS_00016);
        addFrame(GlTexture.GL_VHEARTS_00017);
        addFrame(GlTexture.GL_VHEARTS_00018);
        addFrame(GlTexture.GL_VHEARTS_00019);
        addFrame(GlTexture.GL_VHEARTS_00020);
        addFrame(GlTexture.GL_VHEARTS_00021);
        addFrame(GlTexture.GL_VHEARTS_00022);
        addFrame(GlTexture.GL_VHEARTS_00023);
        addFrame(GlTexture.GL_VHEARTS_00024);
        addFrame(GlTexture.GL_VHEARTS_00025);
        addFrame(GlTexture.GL_VHEARTS_00026);
        addFrame(GlTexture.GL_VHEARTS_00027);
        addFrame(GlTexture.GL_VHEARTS_00028);
        addFrame(GlTexture.GL_VHEARTS_00029);
        addFrame(GlTexture.GL_VHEARTS_00030);
        addFrame(GlTexture.GL_VHEARTS_00031);
        addFrame(GlTexture.GL_VHEARTS_00032);
        addFrame(GlTexture.GL_VHEARTS_00033);
        addFrame(GlTexture.GL_VHEARTS_00034);
        addFrame(GlTexture.GL_VHEARTS_00035);
        addFrame(GlTexture.GL_VHEARTS_00036);
        addFrame(GlTexture.GL_VHEARTS_00037);
        addFrame(GlTexture.GL_VHEARTS_00038);
        addFrame(GlTexture.GL_VHEARTS_00039);
        addFrame(GlTexture.GL_VHEARTS_00040);
        addFrame(GlTexture.GL_VHEARTS_00041);
        addFrame(GlTexture.GL_VHEARTS_00042);
        addFrame(GlTexture.GL_VHEARTS_00043);
        addFrame(GlTexture.GL_VHEARTS_00044);
        addFrame(GlTexture.GL_VHEARTS_00045);
        addFrame(GlTexture.GL_VHEARTS_00046);
        addFrame(GlTexture.GL_VHEARTS_00047);
        addFrame(GlTexture.GL_VHEARTS_00048);
        addFrame(GlTexture.GL_VHEARTS_00049);
        // The numbering runs without gaps. Removing a call here shortens the animation by one
        // frame and moves every later frame one step earlier, and inserting a call pushes every
        // later frame one step back.
        addFrame(GlTexture.GL_VHEARTS_00050);
        addFrame(GlTexture.GL_VHEARTS_00051);
        addFrame(GlTexture.GL_VHEARTS_00052);
        addFrame(GlTexture.GL_VHEARTS_00053);
        addFrame(GlTexture.GL_VHEARTS_00054);
        addFrame(GlTexture.GL_VHEARTS_00055);
        addFrame(GlTexture.GL_VHEARTS_00056);
        addFrame(GlTexture.GL_VHEARTS_00057);
        addFrame(GlTexture.GL_VHEARTS_00058);
        addFrame(GlTexture.GL_VHEARTS_00059);
        addFrame(GlTexture.GL_VHEARTS_00060);
        addFrame(GlTexture.GL_VHEARTS_00061);
        addFrame(GlTexture.GL_VHEARTS_00062);
        addFrame(GlTexture.GL_VHEARTS_00063);
        addFrame(GlTexture.GL_VHEARTS_00064);
        addFrame(GlTexture.GL_VHEARTS_00065);
        addFrame(GlTexture.GL_VHEARTS_00066);
        addFrame(GlTexture.GL_VHEARTS_00067);
        addFrame(GlTexture.GL_VHEARTS_00068);
        addFrame(GlTexture.GL_VHEARTS_00069);
        addFrame(GlTexture.GL_VHEARTS_00070);
        addFrame(GlTexture.GL_VHEARTS_00071);
        addFrame(GlTexture.GL_VHEARTS_00072);
        addFrame(GlTexture.GL_VHEARTS_00073);
        addFrame(GlTexture.GL_VHEARTS_00074);
        addFrame(GlTexture.GL_VHEARTS_00075);
        addFrame(GlTexture.GL_VHEARTS_00076);
        addFrame(GlTexture.GL_VHEARTS_00077);
        addFrame(GlTexture.GL_VHEARTS_00078);
        addFrame(GlTexture.GL_VHEARTS_00079);
        addFrame(GlTexture.GL_VHEARTS_00080);
        addFrame(GlTexture.GL_VHEARTS_00081);
        addFrame(GlTexture.GL_VHEARTS_00082);
        addFrame(GlTexture.GL_VHEARTS_00083);
        addFrame(GlTexture.GL_VHEARTS_00084);
        addFrame(GlTexture.GL_VHEARTS_00085);
        addFrame(GlTexture.GL_VHEARTS_00086);
        addFrame(GlTexture.GL_VHEARTS_00087);
        addFrame(GlTexture.GL_VHEARTS_00088);
        addFrame(GlTexture.GL_VHEARTS_00089);
        addFrame(GlTexture.GL_VHEARTS_00090);
        addFrame(GlTexture.GL_VHEARTS_00091);
        addFrame(GlTexture.GL_VHEARTS_00092);
        addFrame(GlTexture.GL_VHEARTS_00093);
        addFrame(GlTexture.GL_VHEARTS_00094);
        addFrame(GlTexture.GL_VHEARTS_00095);
        addFrame(GlTexture.GL_VHEARTS_00096);
        addFrame(GlTexture.GL_VHEARTS_00097);
        addFrame(GlTexture.GL_VHEARTS_00098);
        addFrame(GlTexture.GL_VHEARTS_00099);
        addFrame(GlTexture.GL_VHEARTS_00100);
        addFrame(GlTexture.GL_VHEARTS_00101);
        addFrame(GlTexture.GL_VHEARTS_00102);
        addFrame(GlTexture.GL_VHEARTS_00103);
        addFrame(GlTexture.GL_VHEARTS_00104);
        addFrame(GlTexture.GL_VHEARTS_00105);
        addFrame(GlTexture.GL_VHEARTS_00106);
        addFrame(GlTexture.GL_VHEARTS_00107);
        addFrame(GlTexture.GL_VHEARTS_00108);
        addFrame(GlTexture.GL_VHEARTS_00109);
        addFrame(GlTexture.GL_VHEARTS_00110);
        addFrame(GlTexture.GL_VHEARTS_00111);
        addFrame(GlTexture.GL_VHEARTS_00112);
        addFrame(GlTexture.GL_VHEARTS_00113);
        addFrame(GlTexture.GL_VHEARTS_00114);

        // Turned off only after the full list is registered, which marks this as a one-shot
        // sequence instead of one that wraps back to VHEARTS_00001.
        looping = false;
        // Opacity is read from the texture of the last frame, VHEARTS_00114, through the loader's
        // shared context. If that final frame id changes, this argument must change with it so
        // that opacity stays tied to the last frame.
        opacity = TextureLoader.getOpacity(TextureLoader.getContext(), GlTexture.GL_VHEARTS_00114);
    }
}
