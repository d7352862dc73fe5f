/*
 * Plays a non-looping run of 114 heart texture frames through TextureSequenceEffectBase. The
 * constructor only forwards the context and a fixed value to the base class. loadFrames registers
 * the frames in numbered order, then clears looping and sets scale from the final frame. No matrix
 * method is overridden, so placement is left to the base class, unlike GiftOverlay's
 * orientation-dependent offsets.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import static com.obnevex.vizmato_framework.texture.GlTexture.*;

class HeartsOverlay extends TextureSequenceEffectBase {

    HeartsOverlay(RenderContext context) {
        // 45 is passed to the base constructor unchanged; nothing in this class reads it.
        super(context, 45);
    }

    @Override
    protected void loadFrames() {
        // Frames 00001 through 00114 are added one after another with no gaps, 114 calls in all;
        // the call order is the order in which frames reach the base class, so inserting a frame
        // partway through shifts every later one.
        addTexture(GL_VHEARTS_00001);
        addTexture(GL_VHEARTS_00002);
        addTexture(GL_VHEARTS_00003);
        addTexture(GL_VHEARTS_00004);
        addTexture(GL_VHEARTS_00005);
        addTexture(GL_VHEARTS_00006);
        addTexture(GL_VHEARTS_00007);
        addTexture(GL_VHEARTS_00008);
        addTexture(GL_VHEARTS_00009);
        addTexture(GL_VHEARTS_00010);
        addTexture(GL_VHEARTS_00011);
        addTexture(GL_VHEARTS_00012);
        addTexture(GL_VHEARTS_00013);
        addTexture(GL_VHEARTS_00014);
        addTexture(GL_VHEARTS_00015);
        addTexture(GL_VHEARTS_00016);
        addTexture(GL_VHEARTS_00017);
        addTexture(GL_VHEARTS_00018);
        addTexture(GL_VHEARTS_00019);
        addTexture(GL_VHEARTS_00020);
        addTexture(GL_VHEARTS_00021);
        addTexture(GL_VHEARTS_00022);
        addTexture(GL_VHEARTS_00023);
        addTexture(GL_VHEARTS_00024);
        addTexture(GL_VHEARTS_00025);
        addTexture(GL_VHEARTS_00026);
        addTexture(GL_VHEARTS_00027);
        addTexture(GL_VHEARTS_00028);
        addTexture(GL_VHEARTS_00029);
        addTexture(GL_VHEARTS_00030);
        addTexture(GL_VHEARTS_00031);
        addTexture(GL_VHEARTS_00032);
        addTexture(GL_VHEARTS_00033);
        addTexture(GL_VHEARTS_00034);
        addTexture(GL_VHEARTS_00035);
        addTexture(GL_VHEARTS_00036);
        addTexture(GL_VHEARTS_00037);
        addTexture(GL_VHEARTS_00038);
        addTexture(GL_VHEARTS_00039);
        addTexture(GL_VHEARTS_00040);
        addTexture(GL_VHEARTS_00041);
        addTexture(GL_VHEARTS_00042);
        addTexture(GL_VHEARTS_00043);
        addTexture(GL_VHEARTS_00044);
        addTexture(GL_VHEARTS_00045);
        addTexture(GL_VHEARTS_00046);
        addTexture(GL_VHEARTS_00047);
        addTexture(GL_VHEARTS_00048);
        addTexture(GL_VHEARTS_00049);
        addTexture(GL_VHEARTS_00050);
        addTexture(GL_VHEARTS_00051);
        addTexture(GL_VHEARTS_00052);
        addTexture(GL_VHEARTS_00053);
        addTexture(GL_VHEARTS_00054);
        addTexture(GL_VHEARTS_00055);
        addTexture(GL_VHEARTS_00056);
        addTexture(GL_VHEARTS_00057);
        addTexture(GL_VHEARTS_00058);
        addTexture(GL_VHEARTS_00059);
        addTexture(GL_VHEARTS_00060);
        addTexture(GL_VHEARTS_00061);
        addTexture(GL_VHEARTS_00062);
        addTexture(GL_VHEARTS_00063);
        addTexture(GL_VHEARTS_00064);
        addTexture(GL_VHEARTS_00065);
        addTexture(GL_VHEARTS_00066);
        addTexture(GL_VHEARTS_00067);
        addTexture(GL_VHEARTS_00068);
        addTexture(GL_VHEARTS_00069);
        addTexture(GL_VHEARTS_00070);
        addTexture(GL_VHEARTS_00071);
        addTexture(GL_VHEARTS_00072);
        addTexture(GL_VHEARTS_00073);
        addTexture(GL_VHEARTS_00074);
        addTexture(GL_VHEARTS_00075);
        addTexture(GL_VHEARTS_00076);
        addTexture(GL_VHEARTS_00077);
        addTexture(GL_VHEARTS_00078);
        addTexture(GL_VHEARTS_00079);
        addTexture(GL_VHEARTS_00080);
        addTexture(GL_VHEARTS_00081);
        addTexture(GL_VHEARTS_00082);
        addTexture(GL_VHEARTS_00083);
        addTexture(GL_VHEARTS_00084);
        addTexture(GL_VHEARTS_00085);
        addTexture(GL_VHEARTS_00086);
        addTexture(GL_VHEARTS_00087);
        addTexture(GL_VHEARTS_00088);
        addTexture(GL_VHEARTS_00089);
        addTexture(GL_VHEARTS_00090);
        addTexture(GL_VHEARTS_00091);
        addTexture(GL_VHEARTS_00092);
        addTexture(GL_VHEARTS_00093);
        addTexture(GL_VHEARTS_00094);
        addTexture(GL_VHEARTS_00095);
        addTexture(GL_VHEARTS_00096);
        addTexture(GL_VHEARTS_00097);
        addTexture(GL_VHEARTS_00098);
        addTexture(GL_VHEARTS_00099);
        addTexture(GL_VHEARTS_00100);
        addTexture(GL_VHEARTS_00101);
        addTexture(GL_VHEARTS_00102);
        addTexture(GL_VHEARTS_00103);
        addTexture(GL_VHEARTS_00104);
        addTexture(GL_VHEARTS_00105);
        addTexture(GL_VHEARTS_00106);
        addTexture(GL_VHEARTS_00107);
        addTexture(GL_VHEARTS_00108);
        addTexture(GL_VHEARTS_00109);
        addTexture(GL_VHEARTS_00110);
        addTexture(GL_VHEARTS_00111);
        addTexture(GL_VHEARTS_00112);
        addTexture(GL_VHEARTS_00113);
        addTexture(GL_VHEARTS_00114);

        // looping is assigned in the same method as the frames, after all of them are added and
        // before scale, so every call to loadFrames sets it back to false.
        looping = false;
        // The scale is read on its own from the default context and must name the same frame
        // as the last addTexture call. If frames are added or removed, update this constant too,
        // or the scale will stop matching the final frame.
        scale = TextureLoader.getOpacity(TextureLoader.getContext(), GL_VHEARTS_00114);
    }
}
