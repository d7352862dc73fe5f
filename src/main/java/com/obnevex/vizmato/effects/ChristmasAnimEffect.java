/*
 * Supplies a fixed sequence of 71 textures, CHRISTAMAS_ANIM_120 through CHRISTAMAS_ANIM_190, to
 * the FrameSequenceFilter base and marks the sequence as bitmap-backed and non-looping. The
 * constructor only sets a flag. The frame list, the looping flag and the opacity are all filled in
 * when loadFrames runs. Opacity is read through TextureLoader from the final texture alone, using
 * whatever context TextureLoader holds at that moment.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

/**
 * Package-private, so only code inside the effects package can create it; all behaviour beyond the
 * frame list and the three fields set here comes from FrameSequenceFilter.
 */
class ChristmasAnimEffect extends FrameSequenceFilter {

    /**
     * Passes the GL context and the fixed value 46 straight to the base constructor.
     * usesBitmapFrames is assigned after super returns, so it replaces any value the base
     * constructor gave that field.
     */
    ChristmasAnimEffect(GlContext glContext) {
        super(glContext, 46);
        usesBitmapFrames = true;
    }

    /**
     * Registers the frames one call at a time in ascending suffix order with no gaps. Nothing here
     * sorts or checks the list, so adding, removing or reordering a call changes the sequence
     * directly.
     */
    @Override
    protected void loadFrames() {
        addFrame(GlTexture.CHRISTAMAS_ANIM_120);
        addFrame(GlTexture.CHRISTAMAS_ANIM_121);
        addFrame(GlTexture.CHRISTAMAS_ANIM_122);
        addFrame(GlTexture.CHRISTAMAS_ANIM_123);
        addFrame(GlTexture.CHRISTAMAS_ANIM_124);
        addFrame(GlTexture.CHRISTAMAS_ANIM_125);
        addFrame(GlTexture.CHRISTAMAS_ANIM_126);
        addFrame(GlTexture.CHRISTAMAS_ANIM_127);
        addFrame(GlTexture.CHRISTAMAS_ANIM_128);
        addFrame(GlTexture.CHRISTAMAS_ANIM_129);
        addFrame(GlTexture.CHRISTAMAS_ANIM_130);
        addFrame(GlTexture.CHRISTAMAS_ANIM_131);
        addFrame(GlTexture.CHRISTAMAS_ANIM_132);
        addFrame(GlTexture.CHRISTAMAS_ANIM_133);
        addFrame(GlTexture.CHRISTAMAS_ANIM_134);
        addFrame(GlTexture.CHRISTAMAS_ANIM_135);
        addFrame(GlTexture.CHRISTAMAS_ANIM_136);
        addFrame(GlTexture.CHRISTAMAS_ANIM_137);
        addFrame(GlTexture.CHRISTAMAS_ANIM_138);
        addFrame(GlTexture.CHRISTAMAS_ANIM_139);
        addFrame(GlTexture.CHRISTAMAS_ANIM_140);
        addFrame(GlTexture.CHRISTAMAS_ANIM_141);
        addFrame(GlTexture.CHRISTAMAS_ANIM_142);
        addFrame(GlTexture.CHRISTAMAS_ANIM_143);
        addFrame(GlTexture.CHRISTAMAS_ANIM_144);
        addFrame(GlTexture.CHRISTAMAS_ANIM_145);
        addFrame(GlTexture.CHRISTAMAS_ANIM_146);
        addFrame(GlTexture.CHRISTAMAS_ANIM_147);
        addFrame(GlTexture.CHRISTAMAS_ANIM_148);
        addFrame(GlTexture.CHRISTAMAS_ANIM_149);
        addFrame(GlTexture.CHRISTAMAS_ANIM_150);
        addFrame(GlTexture.CHRISTAMAS_ANIM_151);
        addFrame(GlTexture.CHRISTAMAS_ANIM_152);
        addFrame(GlTexture.CHRISTAMAS_ANIM_153);
        addFrame(GlTexture.CHRISTAMAS_ANIM_154);
        addFrame(GlTexture.CHRISTAMAS_ANIM_155);
        addFrame(GlTexture.CHRISTAMAS_ANIM_156);
        addFrame(GlTexture.CHRISTAMAS_ANIM_157);
        addFrame(GlTexture.CHRISTAMAS_ANIM_158);
        addFrame(GlTexture.CHRISTAMAS_ANIM_159);
        addFrame(GlTexture.CHRISTAMAS_ANIM_160);
        addFrame(GlTexture.CHRISTAMAS_ANIM_161);
        addFrame(GlTexture.CHRISTAMAS_ANIM_162);
        addFrame(GlTexture.CHRISTAMAS_ANIM_163);
        addFrame(GlTexture.CHRISTAMAS_ANIM_164);
        addFrame(GlTexture.CHRISTAMAS_ANIM_165);
        addFrame(GlTexture.CHRISTAMAS_ANIM_166);
        addFrame(GlTexture.CHRISTAMAS_ANIM_167);
        addFrame(GlTexture.CHRISTAMAS_ANIM_168);
        addFrame(GlTexture.CHRISTAMAS_ANIM_169);
        addFrame(GlTexture.CHRISTAMAS_ANIM_170);
        addFrame(GlTexture.CHRISTAMAS_ANIM_171);
        addFrame(GlTexture.CHRISTAMAS_ANIM_172);
        addFrame(GlTexture.CHRISTAMAS_ANIM_173);
        addFrame(GlTexture.CHRISTAMAS_ANIM_174);
        addFrame(GlTexture.CHRISTAMAS_ANIM_175);
        addFrame(GlTexture.CHRISTAMAS_ANIM_176);
        addFrame(GlTexture.CHRISTAMAS_ANIM_177);
        addFrame(GlTexture.CHRISTAMAS_ANIM_178);
        addFrame(GlTexture.CHRISTAMAS_ANIM_179);
        addFrame(GlTexture.CHRISTAMAS_ANIM_180);
        addFrame(GlTexture.CHRISTAMAS_ANIM_181);
        addFrame(GlTexture.CHRISTAMAS_ANIM_182);
        addFrame(GlTexture.CHRISTAMAS_ANIM_183);
        addFrame(GlTexture.CHRISTAMAS_ANIM_184);
        addFrame(GlTexture.CHRISTAMAS_ANIM_185);
        addFrame(GlTexture.CHRISTAMAS_ANIM_186);
        addFrame(GlTexture.CHRISTAMAS_ANIM_187);
        addFrame(GlTexture.CHRISTAMAS_ANIM_188);
        addFrame(GlTexture.CHRISTAMAS_ANIM_189);
        addFrame(GlTexture.CHRISTAMAS_ANIM_190);
        // Set only after every frame is registered; when the final frame changes, the texture
        // named in the opacity line below must be changed to match it.
        looping = false;
        // Opacity comes from the last frame only.
        opacity = TextureLoader.getOpacity(TextureLoader.getContext(), GlTexture.CHRISTAMAS_ANIM_190);
    }
}
