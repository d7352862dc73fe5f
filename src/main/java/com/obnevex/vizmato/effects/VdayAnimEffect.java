/*
 * Supplies a fixed sequence of 99 textures, GL_VDAY_00001 through GL_VDAY_00099, to the
 * AspectFitFilter base and marks them as bitmap frames that do not loop. The constructor sets
 * offsetY and usesBitmapFrames. The frame list, the looping flag and the opacity are filled in
 * only when loadFrames runs. Opacity is read through TextureLoader from the final texture alone.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

/**
 * Package-private, so only code in the effects package creates it. Unlike the Christmas sequence,
 * it extends AspectFitFilter rather than FrameSequenceFilter and also sets offsetY.
 */
class VdayAnimEffect extends AspectFitFilter {

    /**
     * Passes the GL context and the fixed value 44 to the base constructor. offsetY and
     * usesBitmapFrames are assigned after super returns, so they replace whatever the base
     * constructor left in those fields.
     */
    VdayAnimEffect(GlContext glContext) {
        super(glContext, 44);
        offsetY = 1.0f;
        usesBitmapFrames = true;
    }

    /**
     * Adds all 99 frames in ascending order with no gaps, 00001 to 00099. Nothing here sorts or
     * checks the list, so adding, removing or reordering a line changes the sequence directly.
     */
    @Override
    protected void loadFrames() {
        addFrame(GlTexture.GL_VDAY_00001);
        addFrame(GlTexture.GL_VDAY_00002);
        addFrame(GlTexture.GL_VDAY_00003);
        addFrame(GlTexture.GL_VDAY_00004);
        addFrame(GlTexture.GL_VDAY_00005);
        addFrame(GlTexture.GL_VDAY_00006);
        addFrame(GlTexture.GL_VDAY_00007);
        addFrame(GlTexture.GL_VDAY_00008);
        addFrame(GlTexture.GL_VDAY_00009);
        addFrame(GlTexture.GL_VDAY_00010);
        addFrame(GlTexture.GL_VDAY_00011);
        addFrame(GlTexture.GL_VDAY_00012);
        addFrame(GlTexture.GL_VDAY_00013);
        addFrame(GlTexture.GL_VDAY_00014);
        addFrame(GlTexture.GL_VDAY_00015);
        addFrame(GlTexture.GL_VDAY_00016);
        addFrame(GlTexture.GL_VDAY_00017);
        addFrame(GlTexture.GL_VDAY_00018);
        addFrame(GlTexture.GL_VDAY_00019);
        addFrame(GlTexture.GL_VDAY_00020);
        addFrame(GlTexture.GL_VDAY_00021);
        addFrame(GlTexture.GL_VDAY_00022);
        addFrame(GlTexture.GL_VDAY_00023);
        addFrame(GlTexture.GL_VDAY_00024);
        addFrame(GlTexture.GL_VDAY_00025);
        addFrame(GlTexture.GL_VDAY_00026);
        addFrame(GlTexture.GL_VDAY_00027);
        addFrame(GlTexture.GL_VDAY_00028);
        addFrame(GlTexture.GL_VDAY_00029);
        addFrame(GlTexture.GL_VDAY_00030);
        addFrame(GlTexture.GL_VDAY_00031);
        addFrame(GlTexture.GL_VDAY_00032);
        addFrame(GlTexture.GL_VDAY_00033);
        addFrame(GlTexture.GL_VDAY_00034);
        addFrame(GlTexture.GL_VDAY_00035);
        addFrame(GlTexture.GL_VDAY_00036);
        addFrame(GlTexture.GL_VDAY_00037);
        addFrame(GlTexture.GL_VDAY_00038);
        addFrame(GlTexture.GL_VDAY_00039);
        addFrame(GlTexture.GL_VDAY_00040);
        addFrame(GlTexture.GL_VDAY_00041);
        addFrame(GlTexture.GL_VDAY_00042);
        addFrame(GlTexture.GL_VDAY_00043);
        addFrame(GlTexture.GL_VDAY_00044);
        addFrame(GlTexture.GL_VDAY_00045);
        addFrame(GlTexture.GL_VDAY_00046);
        addFrame(GlTexture.GL_VDAY_00047);
        addFrame(GlTexture.GL_VDAY_00048);
        addFrame(GlTexture.GL_VDAY_00049);
        addFrame(GlTexture.GL_VDAY_00050);
        addFrame(GlTexture.GL_VDAY_00051);
        addFrame(GlTexture.GL_VDAY_00052);
        addFrame(GlTexture.GL_VDAY_00053);
        addFrame(GlTexture.GL_VDAY_00054);
        addFrame(GlTexture.GL_VDAY_00055);
        addFrame(GlTexture.GL_VDAY_00056);
        addFrame(GlTexture.GL_VDAY_00057);
        addFrame(GlTexture.GL_VDAY_00058);
        addFrame(GlTexture.GL_VDAY_00059);
        addFrame(GlTexture.GL_VDAY_00060);
        addFrame(GlTexture.GL_VDAY_00061);
        addFrame(GlTexture.GL_VDAY_00062);
        addFrame(GlTexture.GL_VDAY_00063);
        addFrame(GlTexture.GL_VDAY_00064);
        addFrame(GlTexture.GL_VDAY_00065);
        addFrame(GlTexture.GL_VDAY_00066);
        addFrame(GlTexture.GL_VDAY_00067);
        addFrame(GlTexture.GL_VDAY_00068);
        addFrame(GlTexture.GL_VDAY_00069);
        addFrame(GlTexture.GL_VDAY_00070);
        addFrame(GlTexture.GL_VDAY_00071);
        addFrame(GlTexture.GL_VDAY_00072);
        addFrame(GlTexture.GL_VDAY_00073);
        addFrame(GlTexture.GL_VDAY_00074);
        addFrame(GlTexture.GL_VDAY_00075);
        addFrame(GlTexture.GL_VDAY_00076);
        addFrame(GlTexture.GL_VDAY_00077);
        addFrame(GlTexture.GL_VDAY_00078);
        addFrame(GlTexture.GL_VDAY_00079);
        addFrame(GlTexture.GL_VDAY_00080);
        addFrame(GlTexture.GL_VDAY_00081);
        addFrame(GlTexture.GL_VDAY_00082);
        addFrame(GlTexture.GL_VDAY_00083);
        addFrame(GlTexture.GL_VDAY_00084);
        addFrame(GlTexture.GL_VDAY_00085);
        addFrame(GlTexture.GL_VDAY_00086);
        addFrame(GlTexture.GL_VDAY_00087);
        addFrame(GlTexture.GL_VDAY_00088);
        addFrame(GlTexture.GL_VDAY_00089);
        addFrame(GlTexture.GL_VDAY_00090);
        addFrame(GlTexture.GL_VDAY_00091);
        addFrame(GlTexture.GL_VDAY_00092);
        addFrame(GlTexture.GL_VDAY_00093);
        addFrame(GlTexture.GL_VDAY_00094);
        addFrame(GlTexture.GL_VDAY_00095);
        addFrame(GlTexture.GL_VDAY_00096);
        addFrame(GlTexture.GL_VDAY_00097);
        addFrame(GlTexture.GL_VDAY_00098);
        addFrame(GlTexture.GL_VDAY_00099);
        // Set only after the last frame is registered. If the list is extended, the texture named
        // in the opacity line below must be changed to match the final addFrame call.
        looping = false;
        // Opacity comes from the last frame only.
        opacity = TextureLoader.getOpacity(TextureLoader.getContext(), GlTexture.GL_VDAY_00099);
    }

}
