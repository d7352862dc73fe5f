/*
 * Plays a non-looping run of 106 gift texture frames as an overlay through
 * TextureSequenceEffectBase. The constructor records once whether the frame rect is taller than
 * wide. loadFrames registers the frames in numbered order, clears looping and sets scale from the
 * final frame. computeMatrix then builds the overlay matrix into the inherited matrix at scale
 * 1.0. Depending on whether the renderer is landscape, the recorded frame shape and the
 * orientation, it adds a 0.7 offset by way of the scratch matrix.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import static com.obnevex.vizmato_framework.texture.GlTexture.*;

class GiftOverlay extends TextureSequenceEffectBase {

    /**
     * Scratch matrix filled by buildMatrix only when a translate follows, because the translate
     * writes its result into super.matrix.
     */
    private final float[] matrix = new float[16];
    /**
     * True when the frame rect was taller than wide at construction; it is never updated
     * afterwards, so computeMatrix keeps using that first shape.
     */
    private final boolean portrait;
    
    GiftOverlay(RenderContext context) {
        super(context, 48);

        Rect surfaceRect = renderer.getFrameRect();
        // Compares right with bottom, so for a rect anchored at 0,0 a 720 by 1280 frame gives
        // true, while a square or wider frame gives false.
        portrait = surfaceRect.right < surfaceRect.bottom;
    }

    @Override
    protected void loadFrames() {
        // Registers frames 010 through 115 in ascending order, 106 calls in all; leaving a line
        // out or moving it drops that frame from the sequence or shifts it.
        addTexture(GL_XMAS_GIFT010);
        addTexture(GL_XMAS_GIFT011);
        addTexture(GL_XMAS_GIFT012);
        addTexture(GL_XMAS_GIFT013);
        addTexture(GL_XMAS_GIFT014);
        addTexture(GL_XMAS_GIFT015);
        addTexture(GL_XMAS_GIFT016);
        addTexture(GL_XMAS_GIFT017);
        addTexture(GL_XMAS_GIFT018);
        addTexture(GL_XMAS_GIFT019);
        addTexture(GL_XMAS_GIFT020);
        addTexture(GL_XMAS_GIFT021);
        addTexture(GL_XMAS_GIFT022);
        addTexture(GL_XMAS_GIFT023);
        addTexture(GL_XMAS_GIFT024);
        addTexture(GL_XMAS_GIFT025);
        addTexture(GL_XMAS_GIFT026);
        addTexture(GL_XMAS_GIFT027);
        addTexture(GL_XMAS_GIFT028);
        addTexture(GL_XMAS_GIFT029);
        addTexture(GL_XMAS_GIFT030);
        addTexture(GL_XMAS_GIFT031);
        addTexture(GL_XMAS_GIFT032);
        addTexture(GL_XMAS_GIFT033);
        addTexture(GL_XMAS_GIFT034);
        addTexture(GL_XMAS_GIFT035);
        addTexture(GL_XMAS_GIFT036);
        addTexture(GL_XMAS_GIFT037);
        addTexture(GL_XMAS_GIFT038);
        addTexture(GL_XMAS_GIFT039);
        addTexture(GL_XMAS_GIFT040);
        addTexture(GL_XMAS_GIFT041);
        addTexture(GL_XMAS_GIFT042);
        addTexture(GL_XMAS_GIFT043);
        addTexture(GL_XMAS_GIFT044);
        addTexture(GL_XMAS_GIFT045);
        addTexture(GL_XMAS_GIFT046);
        addTexture(GL_XMAS_GIFT047);
        addTexture(GL_XMAS_GIFT048);
        addTexture(GL_XMAS_GIFT049);
        addTexture(GL_XMAS_GIFT050);
        addTexture(GL_XMAS_GIFT051);
        addTexture(GL_XMAS_GIFT052);
        addTexture(GL_XMAS_GIFT053);
        addTexture(GL_XMAS_GIFT054);
        addTexture(GL_XMAS_GIFT055);
        addTexture(GL_XMAS_GIFT056);
        addTexture(GL_XMAS_GIFT057);
        addTexture(GL_XMAS_GIFT058);
        addTexture(GL_XMAS_GIFT059);
        addTexture(GL_XMAS_GIFT060);
        addTexture(GL_XMAS_GIFT061);
        addTexture(GL_XMAS_GIFT062);
        addTexture(GL_XMAS_GIFT063);
        addTexture(GL_XMAS_GIFT064);
        addTexture(GL_XMAS_GIFT065);
        addTexture(GL_XMAS_GIFT066);
        addTexture(GL_XMAS_GIFT067);
        addTexture(GL_XMAS_GIFT068);
        addTexture(GL_XMAS_GIFT069);
        addTexture(GL_XMAS_GIFT070);
        addTexture(GL_XMAS_GIFT071);
        addTexture(GL_XMAS_GIFT072);
        addTexture(GL_XMAS_GIFT073);
        addTexture(GL_XMAS_GIFT074);
        addTexture(GL_XMAS_GIFT075);
        addTexture(GL_XMAS_GIFT076);
        addTexture(GL_XMAS_GIFT077);
        addTexture(GL_XMAS_GIFT078);
        addTexture(GL_XMAS_GIFT079);
        addTexture(GL_XMAS_GIFT080);
        addTexture(GL_XMAS_GIFT081);
        addTexture(GL_XMAS_GIFT082);
        addTexture(GL_XMAS_GIFT083);
        addTexture(GL_XMAS_GIFT084);
        addTexture(GL_XMAS_GIFT085);
        addTexture(GL_XMAS_GIFT086);
        addTexture(GL_XMAS_GIFT087);
        addTexture(GL_XMAS_GIFT088);
        addTexture(GL_XMAS_GIFT089);
        addTexture(GL_XMAS_GIFT090);
        addTexture(GL_XMAS_GIFT091);
        addTexture(GL_XMAS_GIFT092);
        addTexture(GL_XMAS_GIFT093);
        addTexture(GL_XMAS_GIFT094);
        addTexture(GL_XMAS_GIFT095);
        addTexture(GL_XMAS_GIFT096);
        addTexture(GL_XMAS_GIFT097);
        addTexture(GL_XMAS_GIFT098);
        addTexture(GL_XMAS_GIFT099);
        addTexture(GL_XMAS_GIFT100);
        addTexture(GL_XMAS_GIFT101);
        addTexture(GL_XMAS_GIFT102);
        addTexture(GL_XMAS_GIFT103);
        addTexture(GL_XMAS_GIFT104);
        addTexture(GL_XMAS_GIFT105);
        addTexture(GL_XMAS_GIFT106);
        addTexture(GL_XMAS_GIFT107);
        addTexture(GL_XMAS_GIFT108);
        addTexture(GL_XMAS_GIFT109);
        addTexture(GL_XMAS_GIFT110);
        addTexture(GL_XMAS_GIFT111);
        addTexture(GL_XMAS_GIFT112);
        addTexture(GL_XMAS_GIFT113);
        addTexture(GL_XMAS_GIFT114);
        addTexture(GL_XMAS_GIFT115);

        looping = false;
        // Reads scale from GL_XMAS_GIFT115, the last frame added, so this constant has to change
        // together with the final addTexture line.
        scale = TextureLoader.getOpacity(TextureLoader.getContext(), GL_XMAS_GIFT115);
    }


    @Override
    protected void computeMatrix() {
        // There are four cases, all at scale 1.0: a landscape renderer with a portrait frame
        // always gets a 0.7 shift, a landscape renderer with a non-portrait frame never does, and
        // a non-landscape renderer gets one only on a quarter turn.
        if (renderer.isLandscape()) {
            if (portrait) {

                renderer.buildMatrix(1.0f, orientation, matrix);

                // Without a quarter turn the shift is along y, +0.7; with a quarter turn it moves
                // to x, and the angle decides its sign.
                if (!orientation.isQuarterTurn()) {
                    MatrixUtils.translate(matrix, super.matrix, 0.0f, 0.7f);
                } else {
                    // The radians are compared with exact float equality, so only an orientation
                    // whose radians equal those of ANGLE_90 gets +0.7, and every other quarter
                    // turn gets -0.7.
                    if (orientation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                        MatrixUtils.translate(matrix, super.matrix, 0.7f, 0.0f);
                    } else {
                        MatrixUtils.translate(matrix, super.matrix, -0.7f, 0.0f);
                    }
                }

            } else {
                // No offset is needed here, so the built matrix goes straight into super.matrix
                // and the scratch matrix is left as it was.
                renderer.buildMatrix(1.0f, orientation, super.matrix);
            }
        } else {
            if (!orientation.isQuarterTurn()) {
                renderer.buildMatrix(1.0f, orientation, super.matrix);
            } else {

                renderer.buildMatrix(1.0f, orientation, matrix);
                // In this branch every quarter turn gets +0.7 on x, without the angle check used
                // for landscape renderers.
                MatrixUtils.translate(matrix, super.matrix, 0.7f, 0.0f);

            }
        }
    }

}
