/*
 * Draws three layers of snow over the source effect's frames, each with its own snow texture,
 * vertical offset, speed and matrix uniform. prepare() links the program, then loads the textures
 * and looks up the uniform locations. Each later draw() rebuilds the three layer matrices from the
 * offsets and the current orientation and binds everything. It then either captures the source and
 * draws the snow program into the target, or captures the snow pass and draws the source into the
 * target. Offsets move only when snowTimer admits a tick, so the fall speed is set per tick rather
 * than per draw call.
 */
package com.obnevex.vizmato_framework.effect2;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class ChristmasSnowfallFilter extends GlFilter {

    /**
     * Gates advanceOffsets(): offsets step only on draws where tryTick() succeeds, so the motion
     * follows this limiter and not how often draw() runs.
     */
    private final FrameRateLimiter snowTimer;
    private final Random random;
    private final float[] offsetX;
    private final float[] offsetY;
    /**
     * Step added to each layer's offsetY per tick. Layer 0 moves 0.144, layer 1 half that and
     * layer 2 a quarter, so after 10 ticks the layers have moved 1.44, 0.72 and 0.36.
     */
    private final float[] offsetSpeeds;
    /**
     * Scratch matrices shared by all the compute methods; their contents only mean something
     * within one call.
     */
    private final float[] tmpMatrix;
    private final float[] tmpMatrix2;
    private final float[] tmpMatrix3;
    private int snowTexture1;
    private int snowTexture2;
    private int snowTexture3;
    private int tmapTexture;
    private int sTexture1Loc;
    private int sTexture2Loc;
    private int sTexture3Loc;
    private int[] matrixLocs;
    private int tmapLoc;
    /**
     * One 4x4 matrix per layer, rebuilt before every later draw and uploaded to uOverlayMatrix1,
     * uOverlayMatrix2 and uOverlayMatrix3 in bindTextures().
     */
    private final float[][] snowMatrices;

    ChristmasSnowfallFilter(RenderContext renderCtx) {
        super(408, renderCtx);
        random = new Random();
        offsetX = new float[3];
        offsetY = new float[3];
        offsetSpeeds = new float[] {
                144 / 1000f,
                72 / 1000f,
                36 / 1000f,
        };
        tmpMatrix = new float[16];
        tmpMatrix2 = new float[16];
        tmpMatrix3 = new float[16];
        matrixLocs = new int[3];
        snowTimer = FrameRateLimiter.create(30);
        snowMatrices = new float[3][16];

        initOffsets();
    }

    /**
     * Needs a linked program, so it runs from prepare() after super.prepare(). The four textures
     * loaded here belong to this filter and are deleted in release().
     */
    private void fetchLocations() {
        snowTexture1 = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL1);
        snowTexture2 = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL2);
        snowTexture3 = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_SNOWFALL3);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.GL_CHRISTMAS_TMAP);
        tmapLoc = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        sTexture1Loc = GlUtils.getUniformLocation(program.programId, "sTexture1");
        sTexture2Loc = GlUtils.getUniformLocation(program.programId, "sTexture2");
        sTexture3Loc = GlUtils.getUniformLocation(program.programId, "sTexture3");

        matrixLocs[0] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix1");
        matrixLocs[1] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix2");
        matrixLocs[2] = GlUtils.getUniformLocation(program.programId, "uOverlayMatrix3");
    }

    /**
     * Must run between setupDraw and drawPrimitives. The snow textures use units 2 to 4 with
     * REPEAT wrap, so texture coordinates that the offsets push outside 0..1 wrap around. The TMAP
     * texture on unit 5 is clamped instead.
     */
    private void bindTextures() {
        // The tick comes after this draw's matrices were built, so an offset step first shows up
        // in the next draw's matrices.
        tickTimer();
        GlUtils.bindTexture(2, sTexture1Loc, snowTexture1, WrapMode.REPEAT);
        GlUtils.bindTexture(3, sTexture2Loc, snowTexture2, WrapMode.REPEAT);
        GlUtils.bindTexture(4, sTexture3Loc, snowTexture3, WrapMode.REPEAT);
        GlUtils.bindTexture(5, tmapLoc, tmapTexture, WrapMode.CLAMP_TO_EDGE);
        for (int i = 0; i < 3; i++) {
            GlUtils.setUniformMatrix(matrixLocs[i], 1, false, snowMatrices[i], 0);
        }
    }

    /**
     * Every layer starts at offsetY -1. offsetX is random.nextInt(2) - 1, so it is -1 or 0, picked
     * separately for each layer.
     */
    private void initOffsets() {
        for (int i = 0; i < 3; i++) {
            offsetY[i] = -1;
            offsetX[i] = random.nextInt(2) - 1;
        }
    }

    private void tickTimer() {
        if (snowTimer.tryTick()) {
            advanceOffsets();
        }
    }

    /**
     * Used for the reversed pass. The landscape path applies no orientation rotation and does not
     * use the width and height scales.
     */
    private void updateMatrices()
    {
        if (pipeline.isLandscape()) {
            computeLandscapeMatrices();
        }
        else {
            computeMatrices();
        }
    }

    /**
     * tmpMatrix2 holds the shared scale and is only read inside the loop, so each layer starts
     * from the same base: translate writes tmpMatrix, rotate writes tmpMatrix3, and the result is
     * copied out. Example: an aspect ratio of 16/9 gives 0.5 / 1.778 ≈ 0.281 on one axis and 0.5
     * on the other, and which axis gets which follows isMirroredX().
     */
    private void computeMatrices()
    {
        MatrixUtils.setIdentity(tmpMatrix);

        // scale into tmpMatrix2 based on the aspect ratio
        if (rotation.isMirroredX())
            MatrixUtils.scale(tmpMatrix, tmpMatrix2, 0.5f, 0.5f / pipeline.getAspectRatio());
        else
            MatrixUtils.scale(tmpMatrix, tmpMatrix2, 0.5f / pipeline.getAspectRatio(), 0.5f);

        for (int i = 0; i < 3; i++) {
            // the translation scale factors swap with the orientation
            if (rotation.isMirroredX()) {
                MatrixUtils.translate(tmpMatrix2, tmpMatrix, -offsetX[i] * pipeline.getWidthScale(), -offsetY[i] * pipeline.getHeightScale());
            }
            else {
                MatrixUtils.translate(tmpMatrix2, tmpMatrix, -offsetX[i] * pipeline.getHeightScale(), -offsetY[i] * pipeline.getWidthScale());
            }

            MatrixUtils.rotate(tmpMatrix, tmpMatrix3, rotation.getRadians());

            // save the snow matrices transposed
            MatrixUtils.copy(tmpMatrix3, snowMatrices[i]);
        }
    }

    /**
     * The axis that takes the aspect division follows the shape of the frame rectangle, not the
     * mirroring flag. A square frame (width == height) takes the second branch.
     */
    private void computeLandscapeMatrices()
    {
        MatrixUtils.setIdentity(tmpMatrix);

        // prescale tmpMatrix2 based on the aspect ratio
        Rect sz = pipeline.getFrameRect();
        float[] scale = (sz.width() > sz.height()) ?
                new float[] { 0.5f, 0.5f / pipeline.getAspectRatio(), 1.0f } :
                new float[] { 0.5f / pipeline.getAspectRatio(), 0.5f, 1.0f };
        MatrixUtils.setScale(scale, tmpMatrix2);

        for (int i = 0; i < 3; i++) {
            MatrixUtils.translate(tmpMatrix2, tmpMatrix, -offsetX[i], -offsetY[i]);
            // save the snow matrices transposed
            MatrixUtils.copy(tmpMatrix, snowMatrices[i]);
        }
    }

    /**
     * Used for the non-reversed pass, where the snow is captured before the source is drawn.
     */
    private void updateFlippedMatrices()
    {
        if (pipeline.isLandscape()) {
            computeFlippedLandscapeMatrices();
        }
        else {
            computeFlippedMatrices();
        }
    }

    /**
     * Mirrors computeMatrices but builds the scale from tmpMatrix3. That works because the loop
     * writes tmpMatrix3 only after tmpMatrix2 has been built from it.
     */
    private void computeFlippedMatrices()
    {
        MatrixUtils.setIdentity(tmpMatrix3);

        // scale into tmpMatrix2 based on the aspect ratio
        if (rotation.isMirroredX()) {
            MatrixUtils.scale(tmpMatrix3, tmpMatrix2, 0.5f, 0.5f / pipeline.getAspectRatio());
        } else {
            MatrixUtils.scale(tmpMatrix3, tmpMatrix2, 0.5f / pipeline.getAspectRatio(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {
            // the translation scale factors swap with the orientation
            if (rotation.isMirroredX()) {
                MatrixUtils.translate(tmpMatrix2, tmpMatrix, -offsetX[i] * pipeline.getWidthScale(), -offsetY[i] * pipeline.getHeightScale());
            }
            else {
                MatrixUtils.translate(tmpMatrix2, tmpMatrix, -offsetX[i] * pipeline.getHeightScale(), -offsetY[i] * pipeline.getWidthScale());
            }

            // offset the rotation by half a turn for the flipped pass
            MatrixUtils.rotate(tmpMatrix, tmpMatrix3, rotation.getRadians() - 3.14159f);

            // save the snow matrices transposed
            MatrixUtils.copy(tmpMatrix3, snowMatrices[i]);
        }
    }

    /**
     * Unlike computeLandscapeMatrices, the offsets are added rather than negated, so each layer is
     * shifted the opposite way on both axes.
     */
    private void computeFlippedLandscapeMatrices()
    {
        MatrixUtils.setIdentity(tmpMatrix);

        // prescale tmpMatrix2 based on the aspect ratio
        Rect sz = pipeline.getFrameRect();
        float[] scale = (sz.width() > sz.height()) ?
                new float[] { 0.5f, 0.5f / pipeline.getAspectRatio(), 1.0f } :
                new float[] { 0.5f / pipeline.getAspectRatio(), 0.5f, 1.0f };
        MatrixUtils.setScale(scale, tmpMatrix2);

        for (int i = 0; i < 3; i++) {
            MatrixUtils.translate(tmpMatrix2, tmpMatrix, offsetX[i], offsetY[i]);
            MatrixUtils.copy(tmpMatrix, snowMatrices[i]);

            // sideways orientations get rotated and transposed again
            if (rotation.isQuarterTurn()) {
                MatrixUtils.rotate(snowMatrices[i], tmpMatrix, rotation.getRadians());
                MatrixUtils.copy(tmpMatrix, snowMatrices[i]);
            }
        }
    }

    /**
     * Only offsetY moves; offsetX keeps the value chosen in initOffsets().
     */
    private void advanceOffsets() {
        for (int i = 0; i < 3; i++) {
            offsetY[i] += offsetSpeeds[i];
        }
    }

    @Override
    public void draw(float vertex[], FloatBuffer vertex_buf, int coords_per_vertex, int vertexCount, float texCoords[], FloatBuffer tex_buf, int coords_per_tex, int texCoordCount, boolean reversed) {
        // GlFilter.prepare() sets initialized for PRE_DRAW sources, so this capture-only first
        // call runs only for other pass types. It records the source once without drawing any
        // snow.
        if (!initialized) {
            initialized = true;
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            pipeline.endCapture();
        } else if (reversed) {
            updateMatrices();
            // capture the source first, then draw the snowfall
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            pipeline.endCapture();
            // framebuffer stays -1 until setFramebuffer() is called. At -1 both the bind and the
            // matching unbind are skipped, and the bind flag is true only for 90 or 270 degrees.
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            bindTextures();
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        } else {
            updateFlippedMatrices();
            // capture the snowfall first, then draw the source last
            pipeline.startCapture(true);
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            bindTextures();
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            pipeline.endCapture();
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex,  texCoordCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        // super.prepare() has already linked the program by the time fetchLocations() runs. A
        // GlException from a texture or location lookup still makes this return false.
        if (super.prepare()) {
            try {
                fetchLocations();
                return true;
            } catch (GlException ignored) {
            }
        }
        return false;
    }

    @Override
    public  void release() {
        // Expects an earlier successful prepare(), because super.release() reads the program's
        // ids.
        super.release();
        GlUtils.deleteTexture(snowTexture1);
        GlUtils.deleteTexture(snowTexture2);
        GlUtils.deleteTexture(snowTexture3);
        GlUtils.deleteTexture(tmapTexture);
    }
}
