/*
 * Draws a pass that lays a randomly rotated and shifted noise texture, three overlay textures and
 * a TMAP texture over the source effect's frames. prepare() links the program, then loads the
 * textures and uniform locations. Each later draw() calls applyUniforms(), which picks new noise
 * values only when noiseTimer admits a tick and otherwise uploads the previous ones again. The
 * retreating flag chooses both the draw order and the axis along which the noise is shifted.
 */
package com.obnevex.vizmato_framework.effect2;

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

class MetalChaplinFilter extends GlFilter {

    /**
     * About a quarter turn in radians (π/2).
     */
    private static final float ALPHA = 1.570795F;
    /**
     * Limits how often updateNoise() draws new random values; between ticks the same matrices,
     * opacity and shift are uploaded again.
     */
    private final FrameRateLimiter noiseTimer;
    /**
     * noiseMatrix and scaleMatrix are uploaded as uniforms; tempMatrix and noiseBaseMatrix are
     * only scratch space for building scaleMatrix.
     */
    private final float[] noiseMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] noiseBaseMatrix = new float[16];
    private final Random random = new Random();
    private int tmapTexture;
    private int tmapLoc;
    private int noiseTexture;
    private int texture0Loc;
    private int overlay1Texture;
    private int texture00Loc;
    private int overlay2Texture;
    private int texture02Loc;
    private int overlay3Texture;
    private int texture03Loc;
    private float noiseTranslate;
    private float noiseOpacity;
    private int translateLoc;
    private int noiseOpacityLoc;
    private int noiseMatrixLoc;
    private int scaleMatrixLoc;

    MetalChaplinFilter(RenderContext pipeline) {
        super(401, pipeline);
        noiseTimer = FrameRateLimiter.create(10);
    }

    /**
     * Must run after setupDraw() and before drawPrimitives() so the uniforms and texture units
     * apply to this program's draw. Units 2, 3, 5 and 6 take the noise and overlay textures, and
     * unit 4 takes the TMAP texture.
     */
    private void applyUniforms(boolean retreating) {
        updateNoise(retreating);

        GlUtils.setUniform1f(translateLoc, noiseTranslate);
        GlUtils.setUniform1f(noiseOpacityLoc, noiseOpacity);
        GlUtils.setUniformMatrix(noiseMatrixLoc, 1, false, noiseMatrix, 0);
        GlUtils.setUniformMatrix(scaleMatrixLoc, 1, false, scaleMatrix, 0);

        GlUtils.bindTexture(2, texture0Loc, noiseTexture, WrapMode.REPEAT);
        GlUtils.bindTexture(3, texture00Loc, overlay1Texture, WrapMode.REPEAT);
        GlUtils.bindTexture(5, texture02Loc, overlay2Texture, WrapMode.LINEAR);
        GlUtils.bindTexture(6, texture03Loc, overlay3Texture, WrapMode.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLoc, tmapTexture, WrapMode.CLAMP_TO_EDGE);
    }

    /**
     * Only on a tick: noiseMatrix becomes a rotation by a whole number of degrees from 0 to 359,
     * noiseOpacity falls in [0, 0.5), and noiseTranslate falls in [-1, 1). For example,
     * nextFloat() 0.25 gives a shift of -0.5.
     */
    private void updateNoise(boolean retreating) {
        if (noiseTimer.tryTick()) {
            // Create a matrix to rotate the noise texture based on range [0-360]
            MatrixUtils.setIdentity(noiseMatrix);
            MatrixUtils.setIdentity(noiseBaseMatrix);
            MatrixUtils.setIdentity(tempMatrix);

            MatrixUtils.setRotation((float) (random.nextInt(360) * Math.PI / 180.0), noiseMatrix);
            noiseOpacity = random.nextFloat() / 2;
            noiseTranslate = (random.nextFloat() * 2) - 1;

            // When not retreating, the shift is along y and sits between two quarter-turn
            // rotations. When retreating, identity is shifted along x with no rotation.
            if (!retreating) {
                MatrixUtils.rotate(tempMatrix, noiseBaseMatrix, ALPHA);
            }

            if (retreating) {
                MatrixUtils.translate(noiseBaseMatrix, tempMatrix, noiseTranslate, 0f);
            } else {
                MatrixUtils.translate(noiseBaseMatrix, tempMatrix, 0f, noiseTranslate);
                MatrixUtils.rotate(tempMatrix, scaleMatrix, ALPHA);
                // Copied back so the orientation rotation below reads tempMatrix in both branches.
                MatrixUtils.copy(scaleMatrix, tempMatrix);
            }

            // apply the current orientation
            MatrixUtils.rotate(tempMatrix, scaleMatrix, rotation.getRadians());
        }
    }

    /**
     * Needs a linked program; it is called from prepare() after super.prepare().
     */
    private void fetchLocations() {
        noiseTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_NOISE);
        overlay1Texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_OVERLAY1);
        overlay2Texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_OVERLAY2);
        overlay3Texture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_OVERLAY3);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.METAL_CHAPLIN_TMAP);

        translateLoc = GlUtils.getUniformLocation(program.programId, "translateValue");
        noiseOpacityLoc = GlUtils.getUniformLocation(program.programId, "noiseOpacity");
        noiseMatrixLoc = GlUtils.getUniformLocation(program.programId, "noiseOverlayMatrix");
        scaleMatrixLoc = GlUtils.getUniformLocation(program.programId, "scaleOverlayMatrix");
        tmapLoc = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Loc = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture00Loc = GlUtils.getUniformLocation(program.programId, "sTexture00");
        texture02Loc = GlUtils.getUniformLocation(program.programId, "sTexture02");
        texture03Loc = GlUtils.getUniformLocation(program.programId, "sTexture03");
    }

    @Override
    public void draw(float vertex[], FloatBuffer vertex_buf, int coords_per_vertex, int vertexCount, float texCoords[], FloatBuffer tex_buf, int coords_per_tex, int texCoordCount, boolean retreating) {
        // Runs only for sources that are not PRE_DRAW, whose first call just records the source.
        if (!initialized) {
            initialized = true;
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex, texCoordCount);
            pipeline.endCapture();
        } else if (retreating) {
            pipeline.startCapture(true);
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex, texCoordCount);
            pipeline.endCapture();
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            applyUniforms(true);
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        } else {
            // Not retreating: capture the noise pass first, then draw the source into the target.
            pipeline.startCapture(true);
            pipeline.setupDraw(program, drawParams.vertices, drawParams.texCoords, vertexCount, texCoordCount);
            applyUniforms(false);
            pipeline.drawPrimitives(program, drawParams.drawMode, drawParams.vertexCount);
            pipeline.endCapture();
            if (framebuffer > -1) {
                pipeline.bindFramebuffer(framebuffer, ((degrees == 90) || (degrees == 270)));
            }
            source.draw(vertex, vertex_buf, coords_per_vertex, vertexCount, texCoords, tex_buf, coords_per_tex, texCoordCount);
            if (framebuffer > -1) {
                pipeline.unbindFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if a texture or location lookup throws GlException, even though the
        // program is already linked.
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
    public void release() {
        // Expects an earlier successful prepare(), because super.release() reads the program's
        // ids.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTexture(overlay1Texture);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(overlay3Texture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
