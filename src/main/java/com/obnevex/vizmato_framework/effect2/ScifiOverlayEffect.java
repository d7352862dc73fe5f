/*
 * Draws a source frame together with a moving overlay pass built from four textures. loadHandles()
 * loads them and finds the shader uniforms after super.prepare() has built the program, and
 * release() deletes them. Each draw() call advances a time-based angle, then one of the compute
 * methods writes transformMatrix, which bindTextures() uploads as uOverlay3TextureMatrix next to a
 * second, angle-free matrix for uOverlay1TextureMatrix. The model and view arrays are shared
 * scratch space, so every compute step must finish before bindTextures() overwrites them. A
 * flipped flag ties the two compute paths together by shifting the angle by about pi whenever
 * draw() switches between them.
 */
package com.obnevex.vizmato_framework.effect2;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;

class ScifiOverlayEffect extends GlFilter {

    /**
     * Final overlay transform; every compute method leaves its result here, and bindTextures()
     * uploads it.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * Scratch matrices reused by every compute method and by bindTextures(), so their contents
     * never carry over from one step to the next.
     */
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    private int tmapTexture;
    private int overlayTexture;
    private int wheelTexture;
    private int hexagonTexture;

    /**
     * Uniform locations looked up by name in loadHandles(); they belong to the program that
     * existed when prepare() ran.
     */
    private int tmapHandle;
    private int texture0Handle;
    private int texture3Handle;
    private int overlay3MatrixHandle;
    private int overlay1MatrixHandle;

    /**
     * Overlay spin in radians, grown by updateTime() and shifted by about pi when the flipped
     * state changes; nothing ever wraps or resets it.
     */
    private float angle = 0.0f;
    /**
     * -1 means no tick has been timed yet, so the first accepted tick only records the time and
     * adds nothing to the angle.
     */
    private long lastTimeMillis = -1;

    /**
     * True after computePortraitMatrixFlipped() has shifted the angle, until computeMatrix()
     * shifts it back and clears the flag.
     */
    private boolean flipped = false;

    /**
     * Gates updateTime(): the angle moves only on calls where tryTick() returns true.
     */
    private final FrameRateLimiter frameLimiter = FrameRateLimiter.create(30);

    ScifiOverlayEffect(RenderContext context) {
        super(406, context);
        MatrixUtils.setIdentity(projectionMatrix);
    }

    /**
     * Stores from multiplied by a rotation of radians into to, allocating a temporary matrix on
     * each call; every caller here passes two different arrays, such as modelMatrix into
     * viewMatrix.
     */
    static public void rotateAndMultiply(float[] from, float[] to, float radians) {
        MatrixUtils.setIdentity(to);
        float[] r = new float[16];
        MatrixUtils.setRotation(radians, r);
        MatrixUtils.multiply(from, r, to);
    }

    /**
     * Multiplies from by a translation of the negated offsets and stores the product in to; for
     * example dx 0.5 and dy -0.7 become a translation of (-0.5, 0.7, 0).
     */
    static public void translateAndMultiply(float[] from, float[] to, float dx, float dy) {
        float[] r = new float[16];
        MatrixUtils.setIdentity(r);
        MatrixUtils.setTranslation(new float[]{-dx, -dy, 0}, r);
        MatrixUtils.multiply(from, r, to);
    }

    /**
     * Needs program.programId from super.prepare(). Every texture loaded here is deleted again in
     * release().
     */
    private void loadHandles() throws GlException {
        this.overlayTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SCIFI_OVERLAY);
        wheelTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SCIFI_WHEEL);
        hexagonTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SCIFI_HEXAGON);
        tmapTexture = TextureLoader.loadTexture(TextureLoader.getContext(), GlTexture.SCIFI_TMAP);
        tmapHandle = GlUtils.getUniformLocation(program.programId, "sTextureTM");
        texture0Handle = GlUtils.getUniformLocation(program.programId, "sTexture0");
        texture3Handle = GlUtils.getUniformLocation(program.programId, "sTexture3");
        overlay3MatrixHandle = GlUtils.getUniformLocation(program.programId, "uOverlay3TextureMatrix");
        overlay1MatrixHandle = GlUtils.getUniformLocation(program.programId, "uOverlay1TextureMatrix");
    }

    /**
     * Expects transformMatrix to be computed for this frame already, because it uploads it first
     * and then reuses modelMatrix and viewMatrix as scratch for the second matrix.
     */
    private void bindTextures() {
        GlUtils.bindTexture(2, texture0Handle, overlayTexture, WrapMode.LINEAR);
        // Unit 5 gets the wheel texture on a quarter turn and the hexagon texture otherwise; units
        // 2 and 6 always hold the overlay and TMAP textures.
        if (!this.rotation.isQuarterTurn()) {
            GlUtils.bindTexture(5, texture3Handle, hexagonTexture, WrapMode.CLAMP_TO_EDGE);
        } else {
            GlUtils.bindTexture(5, texture3Handle, wheelTexture, WrapMode.CLAMP_TO_EDGE);
        }
        GlUtils.bindTexture(6, tmapHandle, tmapTexture, WrapMode.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix(overlay3MatrixHandle, 1, false, transformMatrix, 0);

        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.setIdentity(viewMatrix);
        // The uOverlay1TextureMatrix value is a vertical squash, to 0.5 on a quarter turn or 0.7
        // otherwise, then rotated by the rotation's radians; angle plays no part, so it stays
        // fixed for a given rotation.
        MatrixUtils.setScale(this.rotation.isQuarterTurn() ? new float[]{1.0f, 0.5f, 1.0f} : new float[]{1.0f, 0.7f, 1.0f}, modelMatrix);
        rotateAndMultiply(modelMatrix, viewMatrix, this.rotation.getRadians());
        GlUtils.setUniformMatrix(overlay1MatrixHandle, 1, false, viewMatrix, 0);
    }

    private void advanceAnimation() {
        updateTime();
    }

    private void updateTime() {
        // Elapsed time is measured from the last accepted tick, so time on calls the limiter
        // rejects is not lost but lands in the next accepted tick.
        if (frameLimiter.tryTick()) {
            if (lastTimeMillis == -1) {
                lastTimeMillis = System.currentTimeMillis();
            }
            // The angle grows by 0.1 radian per 33 ms; for example 66 ms since the last tick adds
            // 66 * 0.1 / 33 = 0.2.
            angle += ((System.currentTimeMillis() - lastTimeMillis) * 0.1f) / 33.0f;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * Used on the noBuffer path of draw(); the returned array is transformMatrix itself, and
     * draw() does not use the return value.
     */
    private float[] computeMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        // Coming back from the flipped path adds pi plus 0.1 back once; for example -2.04159
        // becomes -2.04159 + 3.14159 + 0.1 = 1.2.
        if (this.flipped) {
            this.flipped = false;
            angle += 3.14159f;
            angle += 0.1f;
        }

        // A landscape pipeline gets the frame-shape matrix with no spin; otherwise the
        // rotation-based matrix, which turns with angle on a quarter turn.
        if (this.pipeline.isLandscape()) {
            computeLandscapeTmapMatrix();
        } else {
            computeLandscapeMatrix();
        }

        return transformMatrix;
    }

    private void computeLandscapeMatrix() {
        // Without a quarter turn, scale is 3.7 wide by aspect * 3.7 tall with no spin; a quarter
        // turn first rotates by angle, then swaps the scale axes and the offsets.
        if (!this.rotation.isQuarterTurn()) {
            MatrixUtils.setScale(new float[]{3.7f, this.pipeline.getAspectRatio() * 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            // translateAndMultiply writes into modelMatrix, which the final rotation below reads,
            // so these steps must keep this order.
            translateAndMultiply(transformMatrix, modelMatrix, 0.5f, -0.7f);
        } else {
            rotateAndMultiply(modelMatrix, viewMatrix, angle);
            MatrixUtils.setScale(new float[]{this.pipeline.getAspectRatio() * 3.7f, 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            translateAndMultiply(transformMatrix, modelMatrix, 0.7f, -0.5f);
        }

        // The rotation's own radians are applied last, and the result goes back into
        // transformMatrix.
        rotateAndMultiply(modelMatrix, transformMatrix, this.rotation.getRadians());
    }

    /**
     * Chooses the scale from the frame rectangle instead of the rotation: a frame wider than tall
     * puts aspect on x, otherwise on y, so a square frame takes the second branch.
     */
    private void computeLandscapeTmapMatrix() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);

        Rect rect = this.pipeline.getFrameRect();
        if (rect.width() > rect.height()) {
            MatrixUtils.setScale(new float[]{pipeline.getAspectRatio() * 3.7f, 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            translateAndMultiply(transformMatrix, modelMatrix, 0.7f, -0.5f);
        } else {
            MatrixUtils.setScale(new float[]{3.7f, pipeline.getAspectRatio() * 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            translateAndMultiply(transformMatrix, modelMatrix, 0.5f, -0.7f);
        }
        // After translateAndMultiply the result sits in modelMatrix, so it is copied back into
        // transformMatrix.
        MatrixUtils.copy(modelMatrix, transformMatrix);
    }

    /**
     * Used on the draw() path without noBuffer; it picks a branch from pipeline.isLandscape() the
     * same way computeMatrix() does.
     */
    private float[] computePortraitMatrix() {
        if (this.pipeline.isLandscape()) {
            return computeLandscapeMatrixFlipped();
        }

        return computePortraitMatrixFlipped();
    }

    private float[] computePortraitMatrixFlipped() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        // Entering the flipped path subtracts pi and adds 0.1 once; for example 1.0 becomes 1.0 -
        // 3.14159 + 0.1 = -2.04159, and the flag stops a repeat on later frames.
        if (!this.flipped) {
            angle -= 3.14159f;
            angle += 0.1f;
            this.flipped = true;
        }

        float x, y;
        // The negative x scale mirrors the overlay horizontally, and the pipeline's width and
        // height scales shrink both scale and offsets; for example heightScale 1 and widthScale
        // 0.5 without a quarter turn give scale (-3.7, 1.85 * aspect) and offsets x 0.5, y 0.35.
        if (!this.rotation.isQuarterTurn()) {
            // Without a quarter turn the spin is a fixed half turn; only the quarter-turn branch
            // rotates by angle.
            rotateAndMultiply(modelMatrix, viewMatrix, -3.14159f);
            float[] scale = new float[]{-3.7f, 3.7f * pipeline.getAspectRatio(), 1.0f};
            scale[0] *= pipeline.getHeightScale();
            scale[1] *= pipeline.getWidthScale();
            MatrixUtils.setScale(scale, modelMatrix);
            x = pipeline.getHeightScale() * 0.5f;
            y = pipeline.getWidthScale() * 0.7f;
        } else {
            rotateAndMultiply(modelMatrix, viewMatrix, this.angle);
            float[] scale = new float[]{pipeline.getAspectRatio() * -3.7f, 3.7f, 1.0f};
            scale[0] *= pipeline.getWidthScale();
            scale[1] *= pipeline.getHeightScale();
            MatrixUtils.setScale(scale, modelMatrix);
            x = pipeline.getWidthScale() * 0.7f;
            y = pipeline.getHeightScale() * 0.5f;
        }

        MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
        translateAndMultiply(transformMatrix, modelMatrix, x, y);
        rotateAndMultiply(modelMatrix, transformMatrix, this.rotation.getRadians());
        return transformMatrix;
    }

    /**
     * Landscape form of the mirrored matrix. It always applies a fixed half-turn spin and a
     * negative x scale, picked by frame shape like computeLandscapeTmapMatrix(), and it leaves
     * angle and the flag unchanged.
     */
    private float[] computeLandscapeMatrixFlipped() {
        MatrixUtils.setIdentity(viewMatrix);
        MatrixUtils.setIdentity(modelMatrix);
        rotateAndMultiply(modelMatrix, viewMatrix, -3.14159f);

        Rect rect = this.pipeline.getFrameRect();
        if (rect.width() > rect.height()) {
            MatrixUtils.setScale(new float[]{pipeline.getAspectRatio() * -3.7f, 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            translateAndMultiply(transformMatrix, modelMatrix, 0.7f, 0.5f);
        } else {
            MatrixUtils.setScale(new float[]{-3.7f, pipeline.getAspectRatio() * 3.7f, 1.0f}, modelMatrix);
            MatrixUtils.multiply(viewMatrix, modelMatrix, transformMatrix);
            translateAndMultiply(transformMatrix, modelMatrix, 0.5f, 0.7f);
        }
        MatrixUtils.copy(modelMatrix, transformMatrix);

        return transformMatrix;
    }


    /**
     * Advances the angle on every call, then takes one of three orders. The first call only draws
     * the source between startCapture and endCapture, with no overlay. With noBuffer, the source
     * is captured first and the overlay program draws afterwards, into the framebuffer when one is
     * set. Otherwise the overlay draws inside the capture and the source is drawn afterwards, into
     * the framebuffer when set.
     */
    @Override
    public void draw(float[] textureTransform, FloatBuffer textureBuffer, int textureTrasformHandle,
                     int screenHandle, float[] geometryTrasform, FloatBuffer geometryBuffer,
                     int geometryTransformHandle, int mode, boolean noBuffer) {
        updateTime();
        if (!this.initialized) {
            this.initialized = true;
            this.pipeline.startCapture(true);

            this.source.draw(textureTransform, textureBuffer, textureTrasformHandle,
                    screenHandle, geometryTrasform, geometryBuffer, geometryTransformHandle, mode);

            this.pipeline.endCapture();

        } else if (noBuffer) {
            // Must run before bindTextures(), which uploads transformMatrix.
            computeMatrix();
            this.pipeline.startCapture(true);

            this.source.draw(textureTransform, textureBuffer, textureTrasformHandle,
                    screenHandle, geometryTrasform, geometryBuffer, geometryTransformHandle, mode);

            this.pipeline.endCapture();

            if (this.framebuffer > -1) {
                // A framebuffer id above -1 means one is attached; the flag passed is true only
                // for 90 or 270 degrees.
                this.pipeline.bindFramebuffer(this.framebuffer, this.degrees == 90 || degrees == 270);
            }

            this.pipeline.setupDraw(this.program, this.drawParams.vertices, this.drawParams.texCoords,
                    screenHandle, mode);

            bindTextures();
            this.pipeline.drawPrimitives(this.program, this.drawParams.drawMode, this.drawParams.vertexCount);

            if (this.framebuffer > -1) {
                this.pipeline.unbindFramebuffer();
            }

        } else {
            computePortraitMatrix();
            this.pipeline.startCapture(true);
            this.pipeline.setupDraw(this.program, this.drawParams.vertices, this.drawParams.texCoords,
                    screenHandle, mode);

            bindTextures();
            this.pipeline.drawPrimitives(this.program, this.drawParams.drawMode, this.drawParams.vertexCount);
            this.pipeline.endCapture();

            if (this.framebuffer > -1) {
                this.pipeline.bindFramebuffer(this.framebuffer, this.degrees == 90 || degrees == 270);
            }

            this.source.draw(textureTransform, textureBuffer, textureTrasformHandle,
                    screenHandle, geometryTrasform, geometryBuffer, geometryTransformHandle, mode);

            if (this.framebuffer > -1) {
                this.pipeline.unbindFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        // super.prepare() has to succeed first because loadHandles() reads program.programId; a
        // GlException while loading makes prepare() return false.
        if (!super.prepare()) {
            return false;
        } else {
            try {
                this.loadHandles();
                // Runs updateTime() once so that, if the limiter accepts this tick, lastTimeMillis
                // is already set before the first draw.
                this.advanceAnimation();
                return true;

            } catch (GlException e) {
                return false;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(wheelTexture);
        GlUtils.deleteTexture(hexagonTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
