/*
 * Extends the shared overlay filter (program 514, CINE_OVERLAY and CINE_TMAP) with an int uniform
 * "rotation". The uniform is looked up after the base resources and set after the base textures
 * are bound on each draw.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.overlay.DrawPhase;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;

class CineFilter extends OverlayFilter {

    private int rotationLoc;

    CineFilter(RenderContext pipeline) {
        super(514, pipeline, GlTexture.CINE_OVERLAY, GlTexture.CINE_TMAP);
    }

    @Override
    protected void loadResources() {
        super.loadResources();
        rotationLoc  = GlUtils.getUniformLocation(program.programId, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        int rotate;
        // For PRE_DRAW sources the flag is 1 only for a quarter turn that is not mirrored in Y. In
        // the other case both arms of the nested choice reduce to isQuarterTurn(), so mirroring
        // does not change the value.
        if (source.getPassType() == DrawPhase.PRE_DRAW) {
            rotate = (!rotation.isMirroredY() && rotation.isQuarterTurn()) ? 1 : 0;
        }
        else {
            rotate = rotation.isMirroredY() ? rotation.isQuarterTurn() ? 1 : 0 : rotation.isQuarterTurn() ? 1 : 0;
        }
        GlUtils.setUniform1i(rotationLoc, rotate);
    }
}
