/*
 * Plays a one-shot gift animation through AspectFitFilter. The constructor records a portrait flag
 * from the viewport, shifts the overlay vertically and switches on bitmap frames. loadFrames then
 * registers a fixed run of frame textures in playback order. Once the last frame is added, looping
 * is switched off and opacity is read from that final frame's texture, so the base class draws
 * from the frame list and flags set here.
 */
package com.obnevex.vizmato.effects;

import android.graphics.Rect;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

/**
 * Only the constructor and loadFrames are defined here; offsetY, usesBitmapFrames, looping,
 * opacity and glHelper are not declared in this class and come from AspectFitFilter or its
 * ancestors.
 */
class GiftEffect extends AspectFitFilter {

    /**
     * Room for one 4x4 float matrix, the layout OpenGL uses.
     */
    private final float[] matrix = new float[16];
    /**
     * Set once in the constructor from the viewport: true when its right coordinate is less than
     * its bottom coordinate. Example: a 720x1280 viewport at the origin gives 720 < 1280, so true,
     * while a 1920x1080 one gives false. It is not refreshed if the viewport changes later.
     */
    private final boolean portrait2;

    GiftEffect(GlContext glContext) {
        // Hands the context and the constant 48 to AspectFitFilter, which decides what that value
        // means.
        super(glContext, 48);

        Rect size = glHelper.getViewport();
        portrait2 = size.right < size.bottom;

        // Moves the overlay by -1 on the vertical axis; the base class decides how that offset is
        // applied.
        offsetY = -1f;
        // Tells the base class that the frames added by loadFrames are bitmap textures.
        usesBitmapFrames = true;
    }

    /**
     * Registers 106 frames, GIFT010 through GIFT115, one per addFrame call. The call order is the
     * playback order, so the tenth call adds GIFT019 as the tenth frame. Reordering or inserting a
     * call shifts every frame after it.
     */
    @Override
    protected void loadFrames() {
        addFrame(GlTexture.GL_XMAS_GIFT010);
        addFrame(GlTexture.GL_XMAS_GIFT011);
        addFrame(GlTexture.GL_XMAS_GIFT012);
        addFrame(GlTexture.GL_XMAS_GIFT013);
        addFrame(GlTexture.GL_XMAS_GIFT014);
        addFrame(GlTexture.GL_XMAS_GIFT015);
        addFrame(GlTexture.GL_XMAS_GIFT016);
        addFrame(GlTexture.GL_XMAS_GIFT017);
        addFrame(GlTexture.GL_XMAS_GIFT018);
        addFrame(GlTexture.GL_XMAS_GIFT019);
        addFrame(GlTexture.GL_XMAS_GIFT020);
        addFrame(GlTexture.GL_XMAS_GIFT021);
        addFrame(GlTexture.GL_XMAS_GIFT022);
        addFrame(GlTexture.GL_XMAS_GIFT023);
        addFrame(GlTexture.GL_XMAS_GIFT024);
        addFrame(GlTexture.GL_XMAS_GIFT025);
        addFrame(GlTexture.GL_XMAS_GIFT026);
        addFrame(GlTexture.GL_XMAS_GIFT027);
        addFrame(GlTexture.GL_XMAS_GIFT028);
        addFrame(GlTexture.GL_XMAS_GIFT029);
        addFrame(GlTexture.GL_XMAS_GIFT030);
        addFrame(GlTexture.GL_XMAS_GIFT031);
        addFrame(GlTexture.GL_XMAS_GIFT032);
        addFrame(GlTexture.GL_XMAS_GIFT033);
        addFrame(GlTexture.GL_XMAS_GIFT034);
        addFrame(GlTexture.GL_XMAS_GIFT035);
        addFrame(GlTexture.GL_XMAS_GIFT036);
        addFrame(GlTexture.GL_XMAS_GIFT037);
        addFrame(GlTexture.GL_XMAS_GIFT038);
        addFrame(GlTexture.GL_XMAS_GIFT039);
        addFrame(GlTexture.GL_XMAS_GIFT040);
        addFrame(GlTexture.GL_XMAS_GIFT041);
        addFrame(GlTexture.GL_XMAS_GIFT042);
        addFrame(GlTexture.GL_XMAS_GIFT043);
        addFrame(GlTexture.GL_XMAS_GIFT044);
        addFrame(GlTexture.GL_XMAS_GIFT045);
        addFrame(GlTexture.GL_XMAS_GIFT046);
        addFrame(GlTexture.GL_XMAS_GIFT047);
        addFrame(GlTexture.GL_XMAS_GIFT048);
        addFrame(GlTexture.GL_XMAS_GIFT049);
        addFrame(GlTexture.GL_XMAS_GIFT050);
        addFrame(GlTexture.GL_XMAS_GIFT051);
        addFrame(GlTexture.GL_XMAS_GIFT052);
        addFrame(GlTexture.GL_XMAS_GIFT053);
        addFrame(GlTexture.GL_XMAS_GIFT054);
        addFrame(GlTexture.GL_XMAS_GIFT055);
        addFrame(GlTexture.GL_XMAS_GIFT056);
        addFrame(GlTexture.GL_XMAS_GIFT057);
        addFrame(GlTexture.GL_XMAS_GIFT058);
        addFrame(GlTexture.GL_XMAS_GIFT059);
        // The numbering has no gaps anywhere in the list, so removing a call shortens the
        // animation by exactly one frame.
        addFrame(GlTexture.GL_XMAS_GIFT060);
        addFrame(GlTexture.GL_XMAS_GIFT061);
        addFrame(GlTexture.GL_XMAS_GIFT062);
        addFrame(GlTexture.GL_XMAS_GIFT063);
        addFrame(GlTexture.GL_XMAS_GIFT064);
        addFrame(GlTexture.GL_XMAS_GIFT065);
        addFrame(GlTexture.GL_XMAS_GIFT066);
        addFrame(GlTexture.GL_XMAS_GIFT067);
        addFrame(GlTexture.GL_XMAS_GIFT068);
        addFrame(GlTexture.GL_XMAS_GIFT069);
        addFrame(GlTexture.GL_XMAS_GIFT070);
        addFrame(GlTexture.GL_XMAS_GIFT071);
        addFrame(GlTexture.GL_XMAS_GIFT072);
        addFrame(GlTexture.GL_XMAS_GIFT073);
        addFrame(GlTexture.GL_XMAS_GIFT074);
        addFrame(GlTexture.GL_XMAS_GIFT075);
        addFrame(GlTexture.GL_XMAS_GIFT076);
        addFrame(GlTexture.GL_XMAS_GIFT077);
        addFrame(GlTexture.GL_XMAS_GIFT078);
        addFrame(GlTexture.GL_XMAS_GIFT079);
        addFrame(GlTexture.GL_XMAS_GIFT080);
        addFrame(GlTexture.GL_XMAS_GIFT081);
        addFrame(GlTexture.GL_XMAS_GIFT082);
        addFrame(GlTexture.GL_XMAS_GIFT083);
        addFrame(GlTexture.GL_XMAS_GIFT084);
        addFrame(GlTexture.GL_XMAS_GIFT085);
        addFrame(GlTexture.GL_XMAS_GIFT086);
        addFrame(GlTexture.GL_XMAS_GIFT087);
        addFrame(GlTexture.GL_XMAS_GIFT088);
        addFrame(GlTexture.GL_XMAS_GIFT089);
        addFrame(GlTexture.GL_XMAS_GIFT090);
        addFrame(GlTexture.GL_XMAS_GIFT091);
        addFrame(GlTexture.GL_XMAS_GIFT092);
        addFrame(GlTexture.GL_XMAS_GIFT093);
        addFrame(GlTexture.GL_XMAS_GIFT094);
        addFrame(GlTexture.GL_XMAS_GIFT095);
        addFrame(GlTexture.GL_XMAS_GIFT096);
        addFrame(GlTexture.GL_XMAS_GIFT097);
        addFrame(GlTexture.GL_XMAS_GIFT098);
        addFrame(GlTexture.GL_XMAS_GIFT099);
        addFrame(GlTexture.GL_XMAS_GIFT100);
        addFrame(GlTexture.GL_XMAS_GIFT101);
        addFrame(GlTexture.GL_XMAS_GIFT102);
        addFrame(GlTexture.GL_XMAS_GIFT103);
        addFrame(GlTexture.GL_XMAS_GIFT104);
        addFrame(GlTexture.GL_XMAS_GIFT105);
        addFrame(GlTexture.GL_XMAS_GIFT106);
        addFrame(GlTexture.GL_XMAS_GIFT107);
        addFrame(GlTexture.GL_XMAS_GIFT108);
        addFrame(GlTexture.GL_XMAS_GIFT109);
        addFrame(GlTexture.GL_XMAS_GIFT110);
        addFrame(GlTexture.GL_XMAS_GIFT111);
        addFrame(GlTexture.GL_XMAS_GIFT112);
        addFrame(GlTexture.GL_XMAS_GIFT113);
        addFrame(GlTexture.GL_XMAS_GIFT114);
        addFrame(GlTexture.GL_XMAS_GIFT115);

        // Switched off only after the whole list is registered, which marks the sequence as
        // one-shot rather than repeating.
        looping = false;
        // Opacity is taken from the last frame, GIFT115, through the loader's shared context. If
        // frames are appended or the final id changes, this argument must change with it to keep
        // opacity tied to the final frame.
        opacity = TextureLoader.getOpacity(TextureLoader.getContext(), GlTexture.GL_XMAS_GIFT115);
    }
}
