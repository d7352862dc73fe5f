/*
 * Plays a run of 71 textures, GlTexture constants 120 to 190, as a frame sequence through
 * TextureSequenceEffectBase. The constructor passes the render context and the value 46 to the
 * base. loadFrames, a hook the base defines, then registers every frame with addTexture, sets
 * looping to false and sets scale from a TextureLoader lookup on the last frame.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

class ChristmasAnimEffect extends TextureSequenceEffectBase {

    /**
     * Passes only the render context and the fixed value 46 to the base and sets no state of its
     * own, since the frames arrive later through loadFrames.
     */
    ChristmasAnimEffect(RenderContext renderer) {
        super(renderer, 46);
    }

    /**
     * Frames are listed one call at a time rather than in a loop, so adding, removing or
     * reordering a frame means editing this list; the calls run from 120 up to 190, and that is
     * the order the base receives them in.
     */
    @Override
    protected void loadFrames() {

        // First of the 71 frames: 190 minus 120 plus 1 gives the count, and a gap or a repeated
        // constant in the list would change it.
        addTexture(GlTexture.CHRISTAMAS_ANIM_120);
        addTexture(GlTexture.CHRISTAMAS_ANIM_121);
        addTexture(GlTexture.CHRISTAMAS_ANIM_122);
        addTexture(GlTexture.CHRISTAMAS_ANIM_123);
        addTexture(GlTexture.CHRISTAMAS_ANIM_124);
        addTexture(GlTexture.CHRISTAMAS_ANIM_125);
        addTexture(GlTexture.CHRISTAMAS_ANIM_126);
        addTexture(GlTexture.CHRISTAMAS_ANIM_127);
        addTexture(GlTexture.CHRISTAMAS_ANIM_128);
        addTexture(GlTexture.CHRISTAMAS_ANIM_129);
        addTexture(GlTexture.CHRISTAMAS_ANIM_130);
        addTexture(GlTexture.CHRISTAMAS_ANIM_131);
        addTexture(GlTexture.CHRISTAMAS_ANIM_132);
        addTexture(GlTexture.CHRISTAMAS_ANIM_133);
        addTexture(GlTexture.CHRISTAMAS_ANIM_134);
        addTexture(GlTexture.CHRISTAMAS_ANIM_135);
        addTexture(GlTexture.CHRISTAMAS_ANIM_136);
        addTexture(GlTexture.CHRISTAMAS_ANIM_137);
        addTexture(GlTexture.CHRISTAMAS_ANIM_138);
        addTexture(GlTexture.CHRISTAMAS_ANIM_139);
        addTexture(GlTexture.CHRISTAMAS_ANIM_140);
        addTexture(GlTexture.CHRISTAMAS_ANIM_141);
        addTexture(GlTexture.CHRISTAMAS_ANIM_142);
        addTexture(GlTexture.CHRISTAMAS_ANIM_143);
        addTexture(GlTexture.CHRISTAMAS_ANIM_144);
        addTexture(GlTexture.CHRISTAMAS_ANIM_145);
        addTexture(GlTexture.CHRISTAMAS_ANIM_146);
        addTexture(GlTexture.CHRISTAMAS_ANIM_147);
        addTexture(GlTexture.CHRISTAMAS_ANIM_148);
        addTexture(GlTexture.CHRISTAMAS_ANIM_149);
        addTexture(GlTexture.CHRISTAMAS_ANIM_150);
        addTexture(GlTexture.CHRISTAMAS_ANIM_151);
        addTexture(GlTexture.CHRISTAMAS_ANIM_152);
        addTexture(GlTexture.CHRISTAMAS_ANIM_153);
        addTexture(GlTexture.CHRISTAMAS_ANIM_154);
        addTexture(GlTexture.CHRISTAMAS_ANIM_155);
        addTexture(GlTexture.CHRISTAMAS_ANIM_156);
        addTexture(GlTexture.CHRISTAMAS_ANIM_157);
        addTexture(GlTexture.CHRISTAMAS_ANIM_158);
        addTexture(GlTexture.CHRISTAMAS_ANIM_159);
        addTexture(GlTexture.CHRISTAMAS_ANIM_160);
        addTexture(GlTexture.CHRISTAMAS_ANIM_161);
        addTexture(GlTexture.CHRISTAMAS_ANIM_162);
        addTexture(GlTexture.CHRISTAMAS_ANIM_163);
        addTexture(GlTexture.CHRISTAMAS_ANIM_164);
        addTexture(GlTexture.CHRISTAMAS_ANIM_165);
        addTexture(GlTexture.CHRISTAMAS_ANIM_166);
        addTexture(GlTexture.CHRISTAMAS_ANIM_167);
        addTexture(GlTexture.CHRISTAMAS_ANIM_168);
        addTexture(GlTexture.CHRISTAMAS_ANIM_169);
        addTexture(GlTexture.CHRISTAMAS_ANIM_170);
        addTexture(GlTexture.CHRISTAMAS_ANIM_171);
        addTexture(GlTexture.CHRISTAMAS_ANIM_172);
        addTexture(GlTexture.CHRISTAMAS_ANIM_173);
        addTexture(GlTexture.CHRISTAMAS_ANIM_174);
        addTexture(GlTexture.CHRISTAMAS_ANIM_175);
        addTexture(GlTexture.CHRISTAMAS_ANIM_176);
        addTexture(GlTexture.CHRISTAMAS_ANIM_177);
        addTexture(GlTexture.CHRISTAMAS_ANIM_178);
        addTexture(GlTexture.CHRISTAMAS_ANIM_179);
        addTexture(GlTexture.CHRISTAMAS_ANIM_180);
        addTexture(GlTexture.CHRISTAMAS_ANIM_181);
        addTexture(GlTexture.CHRISTAMAS_ANIM_182);
        addTexture(GlTexture.CHRISTAMAS_ANIM_183);
        addTexture(GlTexture.CHRISTAMAS_ANIM_184);
        addTexture(GlTexture.CHRISTAMAS_ANIM_185);
        addTexture(GlTexture.CHRISTAMAS_ANIM_186);
        addTexture(GlTexture.CHRISTAMAS_ANIM_187);
        addTexture(GlTexture.CHRISTAMAS_ANIM_188);
        addTexture(GlTexture.CHRISTAMAS_ANIM_189);
        // Last frame of the run; the same constant is passed again to getOpacity below, so
        // replacing it means changing both places.
        addTexture(GlTexture.CHRISTAMAS_ANIM_190);
        // Set only after the whole frame list is added; looping is a field of the base class, and
        // this effect turns it off.
        looping = false;
        // scale is taken from frame 190, read on its own apart from
        // the frame list.
        scale = TextureLoader.getOpacity(TextureLoader.getContext(), GlTexture.CHRISTAMAS_ANIM_190);
    }
}
