/*
 * Draws a sci-fi overlay on top of the video stage with one shader program and three textures: a
 * fixed overlay, a wheel (landscape) or hexagon (portrait) texture, and a tmap texture. Each draw
 * call advances the spin angle angle2, fills transformMatrix through one of four compute methods,
 * and then bindTexturesAndUniforms uploads it. matrix and matrix2 are scratch buffers shared by
 * every compute method and by bindTexturesAndUniforms, so only transformMatrix carries a result
 * from one to the next. prepare must succeed before draw, and release frees the textures.
 */
package com.obnevex.vizmato.effects.overlay;

import android.graphics.Rect;

import com.obnevex.vizmato.core.FrameTimer;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.TextureFilter;
import com.obnevex.vizmatp.R;

import java.nio.FloatBuffer;

class SciFiOverlayEffect extends GlEffect {
    /**
     * Spin angle in radians for the wheel or hexagon texture. It grows with wall-clock time in
     * advanceAngle and is shifted by about pi when draw switches between the forward and the
     * mirrored transforms.
     */
    private float angle2 = 0;
    /**
     * Final texture matrix for the wheel or hexagon texture. The compute methods write it and
     * bindTexturesAndUniforms uploads it.
     */
    private final float[] transformMatrix = new float[16];
    private final float[] matrix = new float[16];
    private final float[] matrix2 = new float[16];

    /**
     * -1 means no tick has happened yet, so the first accepted tick measures zero elapsed time
     * instead of the whole epoch.
     */
    private long lastTimeMillis = -1;
    /**
     * True after computeReversedTransform has shifted angle2. It lets computeTransform undo that
     * shift exactly once.
     */
    private boolean reversed = false;

    private final float[] projectionMatrix = new float[16];

    private int overlayTexture;
    private int tmapTexture;
    private int wheelTexture;
    private int hexagonTexture;

    private int overlay3MatrixHandle;
    private int overlay1MatrixHandle;
    private int textureTmHandle;
    private int texture0Handle;
    private int texture3Handle;

    /**
     * Rate gate for advanceAngle, built with forFps(30).
     */
    private final FrameTimer frameTimer = FrameTimer.forFps(30);

    SciFiOverlayEffect(GlContext context) {
        super(406, context);
        MatrixUtils.setIdentity(projectionMatrix);
    }

    /**
     * dst is reset to identity before the multiply, so src and dst must be different arrays, or
     * src would be wiped. A new 16-float rotation array is allocated on each call.
     */
    public static void applyRotation(float[] src, float[] dst, float angle) {
        MatrixUtils.setIdentity(dst);
        final float[] rot = new float[16];
        MatrixUtils.setRotation(angle, rot);
        MatrixUtils.multiply(src, rot, dst);
    }

    /**
     * The offsets are negated before use, so applyTranslation(m, out, 0.7f, -0.5f) moves by (-0.7,
     * 0.5, 0).
     */
    public static void applyTranslation(float[] src, float[] dst, float dx, float dy) {
        final float[] trans = new float[16];
        MatrixUtils.setIdentity(trans);
        final float[] vector = new float[3];
        vector[0] = -dx;
        vector[1] = -dy;
        vector[2] = 0.0f;
        MatrixUtils.setTranslation(vector, trans);
        MatrixUtils.multiply(src, trans, dst);
    }

    /**
     * Reads program.handle, so it can only run after super.prepare has created the program. It
     * loads the four drawables and looks up the sampler and matrix uniforms that
     * bindTexturesAndUniforms writes.
     */
    private void loadTextures() throws GlException {
        overlayTexture = GlUtils.loadTexture(R.drawable.scifi_overlay);
        wheelTexture = GlUtils.loadTexture(R.drawable.scifi_wheel);
        hexagonTexture = GlUtils.loadTexture(R.drawable.scifi_hexagon);
        tmapTexture = GlUtils.loadTexture(R.drawable.scifi_tmap);

        final int programId = program.handle;
        textureTmHandle = GlUtils.getUniformLocation(programId, "sTextureTM");
        texture0Handle = GlUtils.getUniformLocation(programId, "sTexture0");
        texture3Handle = GlUtils.getUniformLocation(programId, "sTexture3");
        overlay3MatrixHandle = GlUtils.getUniformLocation(programId, "uOverlay3TextureMatrix");
        overlay1MatrixHandle = GlUtils.getUniformLocation(programId, "uOverlay1TextureMatrix");
    }

    private void bindTexturesAndUniforms() {
        // The overlay uses texture unit 2 with linear filtering. The wheel or hexagon texture
        // takes unit 5 and the tmap texture takes unit 6.
        GlUtils.bindTexture(2, texture0Handle, overlayTexture, TextureFilter.LINEAR);

        //wheel or hexagon overlay texture
        if(angle.isLandscape())
            GlUtils.bindTexture(5, texture3Handle, wheelTexture, TextureFilter.CLAMP_TO_EDGE);
        else
            GlUtils.bindTexture(5, texture3Handle, hexagonTexture, TextureFilter.CLAMP_TO_EDGE);

        //tm texture
        GlUtils.bindTexture(6, textureTmHandle, tmapTexture, TextureFilter.CLAMP_TO_EDGE);

        // Uploads whatever the last compute method left in transformMatrix, so computeTransform or
        // selectTransform must run earlier in the same frame.
        GlUtils.setUniformMatrix(overlay3MatrixHandle, 1, false, transformMatrix, 0);

        // Overlay-1 matrix: a vertical squash (0.5 in landscape, 0.7 in portrait) followed by
        // rotation by the device angle. This reuses matrix and matrix2 and overwrites whatever a
        // compute method left there.
        MatrixUtils.setIdentity(matrix2);
        MatrixUtils.setIdentity(matrix);
        final float[] scaleVector = angle.isLandscape() ?
                new float[]{1.0f, 0.5f, 1.0f} :
                new float[]{1.0f, 0.7f, 1.0f};
        MatrixUtils.scale(scaleVector, matrix2);
        applyRotation(matrix2, matrix, angle.getAngleRadians());
        GlUtils.setUniformMatrix(overlay1MatrixHandle, 1, false, matrix, 0);
    }
    
    private void updateAnimation() {
        advanceAngle();
    }

    /**
     * Adds 0.1 rad for every 33 ms since the last accepted tick; for example, 66 ms adds 0.2 rad.
     * Ticks the frame timer rejects change neither the angle nor lastTimeMillis, so their time is
     * counted on the next accepted tick.
     */
    private void advanceAngle() {
        if (frameTimer.hasElapsed()) {
            //time will start with -1, push it to start time.
            if(-1 ==  lastTimeMillis){
                lastTimeMillis = System.currentTimeMillis();
            }

            angle2 += (0.1f * (System.currentTimeMillis() - lastTimeMillis))/
                       33.0f;
            lastTimeMillis = System.currentTimeMillis();
        }
    }



    /**
     * Forward transform, used by draw on the FITXY path. If the previous frame used the mirrored
     * transform, its shift of -pi+0.1 is undone here with +pi+0.1, a net change of +0.2; for
     * example, 1.0 becomes -2.04159 and then 1.2. The returned array is transformMatrix itself.
     */
    private float[] computeTransform() {
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.setIdentity(matrix2);

        if(reversed) {
            reversed = false;
            angle2 = angle2 + 3.14159f + 0.1f;
        }
        // In preview, orientation comes from the viewport's shape. Otherwise it comes from the
        // device angle's landscape flag.
        if(renderer.isPreview()){
            computeRotatedTransform();
        } else {
            computeStaticTransform();
        }
        return transformMatrix;
    }

    /**
     * Landscape rotates by angle2, scales by 3.7 with x also multiplied by the aspect ratio, moves
     * by (-0.7, 0.5) and finally rotates by the device angle. For example, an aspect ratio of
     * 1.778 gives an x scale of about 6.58. Portrait skips the angle2 spin, multiplies y by the
     * aspect ratio instead and moves by (-0.5, 0.7).
     */
    private void computeStaticTransform() {
        if(angle.isLandscape()) {
            applyRotation(matrix2, matrix, angle2);
            float[] vector2 = {3.7f * renderer.getAspectRatio(), 3.7f, 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.7f, -0.5f);
        } else {
            float[] vector2 = {3.7f, 3.7f * renderer.getAspectRatio(), 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.5f, -0.7f);
        }
        applyRotation(matrix2, transformMatrix, angle.getAngleRadians());
    }

    /**
     * Preview variant. matrix stays identity, so the product is just the scale, and neither angle2
     * nor the device angle is applied. For example, a 1080x1920 viewport takes the portrait
     * branch.
     */
    private void computeRotatedTransform() {
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.setIdentity(matrix2);
        Rect frameRect = renderer.getViewport();
        if (frameRect.width() > frameRect.height()) {
            float[] vector2 = {3.7f * renderer.getAspectRatio(), 3.7f, 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.7f, -0.5f);
        } else {
            float[] vector2 = {3.7f, 3.7f * renderer.getAspectRatio(), 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.5f, -0.7f);
        }
        MatrixUtils.copy(matrix2, transformMatrix);
    }

    /**
     * Picks the mirrored transform for the non-FITXY path. draw ignores the returned array and
     * bindTexturesAndUniforms reads transformMatrix.
     */
    private float[] selectTransform() {
          if(renderer.isPreview()) {
            return computeReversedRotatedTransform();
        } else {
            return computeReversedTransform();
        }
    }

    /**
     * Mirrored export transform. The negative x scale flips the overlay horizontally, and the
     * renderer's scaleX and scaleY stretch both the scale and the offsets, swapped in portrait. On
     * the first call after a forward frame it shifts angle2 by -pi+0.1 and sets reversed, so
     * computeTransform can shift it back.
     */
    private float[] computeReversedTransform() {
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.setIdentity(matrix2);
        if(!reversed) {
            angle2 = angle2 - 3.14159f + 0.1f;
            reversed = true;
        }
        float tx, ty;
        if(angle.isLandscape()) {
            applyRotation(matrix2, matrix, angle2);
            float[] vector2 = {-3.7f * renderer.getAspectRatio(), 3.7f, 1.0f};
            vector2[0] *= renderer.getScaleX();
            vector2[1] *= renderer.getScaleY();
            MatrixUtils.scale(vector2, matrix2);
            tx = 0.7f * renderer.getScaleX();
            ty = 0.5f * renderer.getScaleY();
        } else {
            // Portrait uses a fixed -pi rotation instead of angle2, so the overlay does not spin
            // in this branch.
            applyRotation(matrix2, matrix, -3.14159f);
            float[] vector2 = {-3.7f, 3.7f * renderer.getAspectRatio(), 1.0f};
            vector2[0] *= renderer.getScaleY();
            vector2[1] *= renderer.getScaleX();
            MatrixUtils.scale(vector2, matrix2);
            tx = 0.5f * renderer.getScaleY();
            ty = 0.7f * renderer.getScaleX();

        }
        MatrixUtils.multiply(matrix, matrix2, transformMatrix);
        // applyTranslation negates the offsets; in landscape with both scales at 1 this moves by
        // (-0.7, -0.5).
        applyTranslation(transformMatrix, matrix2, tx, ty);
        applyRotation(matrix2, transformMatrix, angle.getAngleRadians());
        return transformMatrix;
    }

    /**
     * Preview mirrored transform with a fixed -pi rotation, a negative x scale and orientation
     * taken from the viewport shape. It applies no renderer scale factors and no device rotation,
     * and it leaves angle2 and reversed untouched.
     */
    private float[] computeReversedRotatedTransform() {
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.setIdentity(matrix2);
        applyRotation(matrix2, matrix, -3.14159f);
        Rect frameRect = renderer.getViewport();
        if (frameRect.width() > frameRect.height()) {
            float[] vector2 = {-3.7f * renderer.getAspectRatio(), 3.7f, 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.7f, 0.5f);
        } else {
            float[] vector2 = {-3.7f, 3.7f * renderer.getAspectRatio(), 1.0f};
            MatrixUtils.scale(vector2, matrix2);
            MatrixUtils.multiply(matrix, matrix2, transformMatrix);
            applyTranslation(transformMatrix, matrix2, 0.5f, 0.7f);
        }
        MatrixUtils.copy(matrix2, transformMatrix);

        return transformMatrix;
    }

    @Override
    public void draw(float[] pMVPMatrix, FloatBuffer pVertexBuffer,
                     int coordsPerVertex, int vertexStride, float[] texMatrix,
                     FloatBuffer pTexBuffer, int texCoordinateDataOffset, int texCoordinateStride, boolean scaleTypeFITXY) {

        // Runs on every call, including the first pre-draw pass.
        advanceAngle();

        // On the first call only, the stage is rendered once into the framebuffer; the second flag
        // is true for 90 and 270 degree rotation. Outside preview, that frame ends here without
        // drawing the overlay.
        if(!isPreDraw) {
            isPreDraw = true;
            //first time call, do the pre-processing run.
            renderer.bindFramebuffer(true, rotation == 90 || rotation == 270);
            stage.draw(pMVPMatrix, pVertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, pTexBuffer, texCoordinateDataOffset, texCoordinateStride);
            renderer.unbindFramebuffer();
            if(!renderer.isPreview())
                return;
        }

        // With FITXY, the stage goes into the framebuffer first and the overlay quad is then drawn
        // with the aux texture bound. Otherwise the overlay quad goes into the framebuffer first
        // and the stage is drawn afterwards with the aux texture. In both orders the transform is
        // computed before bindTexturesAndUniforms uploads it.
        if(scaleTypeFITXY) {
            computeTransform();
            renderer.bindFramebuffer(true, rotation == 90 || rotation ==270);
            stage.draw(pMVPMatrix, pVertexBuffer, coordsPerVertex, vertexStride, texMatrix, pTexBuffer, texCoordinateDataOffset, texCoordinateStride);
            renderer.unbindFramebuffer();

            // An auxTexture of -1 or less means no aux texture; each bind here is paired with the
            // unbind after the draw.
            if(auxTexture > -1) renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation ==270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexStride, texCoordinateStride);
            //sort out the texture
            bindTexturesAndUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);
            if(auxTexture > -1) renderer.unbindAuxTexture();
        } else {
            selectTransform();
            renderer.bindFramebuffer(true, rotation == 90 || rotation ==270);
            renderer.useProgram(program, quad.vertices, quad.texCoords, vertexStride, texCoordinateStride);

            bindTexturesAndUniforms();
            renderer.drawQuad(program, quad.indices, quad.indexCount);

            renderer.unbindFramebuffer();
            if(auxTexture > -1) renderer.bindAuxTexture(auxTexture, rotation == 90 || rotation ==270);
            stage.draw(pMVPMatrix, pVertexBuffer, coordsPerVertex, vertexStride, texMatrix, pTexBuffer, texCoordinateDataOffset, texCoordinateStride);
            if(auxTexture > -1) renderer.unbindAuxTexture();
        }
    }

    @Override
    public boolean prepare() {
        // The texture and uniform setup needs the program from super.prepare. A GlException while
        // loading makes prepare return false.
        if(super.prepare()) {
            try {
                loadTextures();
                updateAnimation();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        // super.release runs first, then the four textures are deleted and their names reset to 0;
        // a later prepare loads new ones.
        super.release();
        GlUtils.deleteTexture(overlayTexture);
        GlUtils.deleteTexture(wheelTexture);
        GlUtils.deleteTexture(hexagonTexture);
        GlUtils.deleteTexture(tmapTexture);
        overlayTexture = wheelTexture = hexagonTexture = tmapTexture = 0;
    }

}
