/*
 * Plays a fixed run of 99 textures as one overlay that does not loop, and places it on the frame.
 * The constructor records once whether the frame rectangle is taller than it is wide. loadFrames
 * queues the textures in numeric order and sets looping and scale. computeMatrix then picks a
 * rotation at scale 1.5 plus an offset, based on that portrait flag, the renderer's landscape
 * state and the current orientation. The orientation and super.matrix that computeMatrix reads and
 * fills are inherited state.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

/**
 * Overlay whose placement depends on two things: the frame's shape, fixed when the object is
 * built, and the orientation read each time computeMatrix runs.
 */
class ImageSequence extends TextureSequenceEffectBase {
    /**
     * True when the frame rectangle's right edge is less than its bottom edge, so 720 by 1280
     * gives true and a square gives false; it is final, so a later change to the frame rectangle
     * is never seen.
     */
    private final boolean portrait;
    /**
     * A scratch matrix reused on every call. It holds the rotation before the offset is written
     * into super.matrix.
     */
    private final float[] matrix = new float[16];

    ImageSequence(RenderContext renderContext) {
        super(renderContext, 44);
        // The frame rectangle is read only here, so the renderer must already hold its frame size
        // when this effect is built.
        final Rect bounds = renderer.getFrameRect();
        portrait = bounds.right < bounds.bottom;
    }

    @Override
    protected void loadFrames() {
        // The 99 calls run in numeric order, 00001 through 00099, so any frame added or removed
        // should keep that order.
        addTexture(GlTexture.GL_VDAY_00001);
        addTexture(GlTexture.GL_VDAY_00002);
        addTexture(GlTexture.GL_VDAY_00003);
        addTexture(GlTexture.GL_VDAY_00004);
        addTexture(GlTexture.GL_VDAY_00005);
        addTexture(GlTexture.GL_VDAY_00006);
        addTexture(GlTexture.GL_VDAY_00007);
        addTexture(GlTexture.GL_VDAY_00008);
        addTexture(GlTexture.GL_VDAY_00009);
        addTexture(GlTexture.GL_VDAY_00010);
        addTexture(GlTexture.GL_VDAY_00011);
        addTexture(GlTexture.GL_VDAY_00012);
        addTexture(GlTexture.GL_VDAY_00013);
        addTexture(GlTexture.GL_VDAY_00014);
        addTexture(GlTexture.GL_VDAY_00015);
        addTexture(GlTexture.GL_VDAY_00016);
        addTexture(GlTexture.GL_VDAY_00017);
        addTexture(GlTexture.GL_VDAY_00018);
        addTexture(GlTexture.GL_VDAY_00019);
        addTexture(GlTexture.GL_VDAY_00020);
        addTexture(GlTexture.GL_VDAY_00021);
        addTexture(GlTexture.GL_VDAY_00022);
        addTexture(GlTexture.GL_VDAY_00023);
        addTexture(GlTexture.GL_VDAY_00024);
        addTexture(GlTexture.GL_VDAY_00025);
        addTexture(GlTexture.GL_VDAY_00026);
        addTexture(GlTexture.GL_VDAY_00027);
        addTexture(GlTexture.GL_VDAY_00028);
        addTexture(GlTexture.GL_VDAY_00029);
        addTexture(GlTexture.GL_VDAY_00030);
        addTexture(GlTexture.GL_VDAY_00031);
        addTexture(GlTexture.GL_VDAY_00032);
        addTexture(GlTexture.GL_VDAY_00033);
        addTexture(GlTexture.GL_VDAY_00034);
        addTexture(GlTexture.GL_VDAY_00035);
        addTexture(GlTexture.GL_VDAY_00036);
        addTexture(GlTexture.GL_VDAY_00037);
        addTexture(GlTexture.GL_VDAY_00038);
        addTexture(GlTexture.GL_VDAY_00039);
        addTexture(GlTexture.GL_VDAY_00040);
        addTexture(GlTexture.GL_VDAY_00041);
        addTexture(GlTexture.GL_VDAY_00042);
        addTexture(GlTexture.GL_VDAY_00043);
        addTexture(GlTexture.GL_VDAY_00044);
        addTexture(GlTexture.GL_VDAY_00045);
        addTexture(GlTexture.GL_VDAY_00046);
        addTexture(GlTexture.GL_VDAY_00047);
        addTexture(GlTexture.GL_VDAY_00048);
        addTexture(GlTexture.GL_VDAY_00049);
        addTexture(GlTexture.GL_VDAY_00050);
        addTexture(GlTexture.GL_VDAY_00051);
        addTexture(GlTexture.GL_VDAY_00052);
        addTexture(GlTexture.GL_VDAY_00053);
        addTexture(GlTexture.GL_VDAY_00054);
        addTexture(GlTexture.GL_VDAY_00055);
        addTexture(GlTexture.GL_VDAY_00056);
        addTexture(GlTexture.GL_VDAY_00057);
        addTexture(GlTexture.GL_VDAY_00058);
        addTexture(GlTexture.GL_VDAY_00059);
        addTexture(GlTexture.GL_VDAY_00060);
        addTexture(GlTexture.GL_VDAY_00061);
        addTexture(GlTexture.GL_VDAY_00062);
        addTexture(GlTexture.GL_VDAY_00063);
        addTexture(GlTexture.GL_VDAY_00064);
        addTexture(GlTexture.GL_VDAY_00065);
        addTexture(GlTexture.GL_VDAY_00066);
        addTexture(GlTexture.GL_VDAY_00067);
        addTexture(GlTexture.GL_VDAY_00068);
        addTexture(GlTexture.GL_VDAY_00069);
        addTexture(GlTexture.GL_VDAY_00070);
        addTexture(GlTexture.GL_VDAY_00071);
        addTexture(GlTexture.GL_VDAY_00072);
        addTexture(GlTexture.GL_VDAY_00073);
        addTexture(GlTexture.GL_VDAY_00074);
        addTexture(GlTexture.GL_VDAY_00075);
        addTexture(GlTexture.GL_VDAY_00076);
        addTexture(GlTexture.GL_VDAY_00077);
        addTexture(GlTexture.GL_VDAY_00078);
        addTexture(GlTexture.GL_VDAY_00079);
        addTexture(GlTexture.GL_VDAY_00080);
        addTexture(GlTexture.GL_VDAY_00081);
        addTexture(GlTexture.GL_VDAY_00082);
        addTexture(GlTexture.GL_VDAY_00083);
        addTexture(GlTexture.GL_VDAY_00084);
        addTexture(GlTexture.GL_VDAY_00085);
        addTexture(GlTexture.GL_VDAY_00086);
        addTexture(GlTexture.GL_VDAY_00087);
        addTexture(GlTexture.GL_VDAY_00088);
        addTexture(GlTexture.GL_VDAY_00089);
        addTexture(GlTexture.GL_VDAY_00090);
        addTexture(GlTexture.GL_VDAY_00091);
        addTexture(GlTexture.GL_VDAY_00092);
        addTexture(GlTexture.GL_VDAY_00093);
        addTexture(GlTexture.GL_VDAY_00094);
        addTexture(GlTexture.GL_VDAY_00095);
        addTexture(GlTexture.GL_VDAY_00096);
        addTexture(GlTexture.GL_VDAY_00097);
        addTexture(GlTexture.GL_VDAY_00098);
        addTexture(GlTexture.GL_VDAY_00099);
        // The sequence is marked as not looping only after all 99 frames are in place.
        looping = false;
        // The scale is the final frame's, read directly through the loader rather than taken
        // from the frame list.
        scale = TextureLoader.getOpacity(TextureLoader.getContext(),
                GlTexture.GL_VDAY_00099);
    }

    @Override
    protected void computeMatrix() {
        // Every branch rotates with the same 1.5 factor. Only rotated landscape writes super.matrix
        // directly with no offset. All other cases rotate into the scratch matrix and then shift
        // it into super.matrix.
        if (renderer.isLandscape()) {
            if (portrait) {
                // Rotate into the scratch array first, because MatrixUtils.translate reads one
                // array and writes the other, which leaves super.matrix holding the shifted
                // result.
                renderer.buildMatrix(1.5f, orientation, matrix);
                if (orientation.isQuarterTurn()) {
                    // A quarter turn shifts along x: exactly 90 degrees shifts by -0.8 and any
                    // other quarter turn by +0.8; angles are compared by exact equality of radian
                    // values, so only the Orientation constants themselves match.
                    if (orientation.getRadians() == Orientation.ANGLE_90.getRadians()) {
                        MatrixUtils.translate(matrix, super.matrix,-0.8f, 0);
                    } else {
                        MatrixUtils.translate(matrix, super.matrix, 0.8f, 0);
                    }
                } else {
                    // Other angles shift along y instead: exactly 0 gives -0.4, and anything else,
                    // such as 180, gives +0.6.
                    if (orientation.getRadians() == Orientation.ANGLE_0.getRadians()) {
                        MatrixUtils.translate(matrix, super.matrix, 0, -0.4f);
                    } else {
                        MatrixUtils.translate(matrix, super.matrix, 0, 0.6f);
                    }
                }
            } else {
                // Reached when the renderer is landscape and the frame is not taller than it is
                // wide, a square frame included.
                renderer.buildMatrix(1.5f, orientation, super.matrix);
            }
        } else {
            // Outside landscape the portrait flag is ignored and only the angle matters; the
            // offsets are the same as in the landscape portrait branch: 0 gives y -0.4, 90 gives x
            // -0.8, 180 gives y +0.6.
            if(orientation.getRadians() == Orientation.ANGLE_0.getRadians()) {
                renderer.buildMatrix(1.5f, orientation, matrix);
                MatrixUtils.translate(matrix, super.matrix, 0f, -0.4f);
            } else if(orientation.getRadians() == Orientation.ANGLE_90.getRadians()){
                renderer.buildMatrix(1.5f, orientation, matrix);
                MatrixUtils.translate(matrix, super.matrix, -0.8f, 0);
            } else if(orientation.getRadians() == Orientation.ANGLE_180.getRadians()) {
                renderer.buildMatrix(1.5f, orientation, matrix);
                MatrixUtils.translate(matrix, super.matrix, 0, 0.6f);
            } else {
                // Any angle other than 0, 90 and 180 lands here and shifts x by +0.8.
                renderer.buildMatrix(1.5f, orientation, matrix);
                MatrixUtils.translate(matrix, super.matrix, 0.8f, 0);
            }
        }
    }
}
