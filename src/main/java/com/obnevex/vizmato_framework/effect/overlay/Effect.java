package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.effect.RenderCallback;
import com.obnevex.vizmato_framework.effect.ShaderPrograms;
import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.MatrixUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.ShaderProgram;

import java.nio.FloatBuffer;

/**
 * Implementation of overlay effect. This class manage the animation and rendering logic. Applies
 * various changes like translation, scales and rotation of the overlay.
 */
public abstract class Effect {
    private static final String TAG = Effect.class.getSimpleName();

    /**
     * The rendering orientation.
     */
    protected Orientation orientation;

    /**
     * Scale factor.
     */
    protected float scale = 1.0f;

    /**
     * X scale.
     */
    protected float scaleX = 1.0f;

    /**
     * Y scale.
     */
    protected float scaleY = 1.0f;

    /**
     * X translation factor
     */
    protected float translateX = 0.0f;

    /**
     * Y translation factor
     */
    protected float translateY = 0.0f;

    /**
     * Rotation angle.
     */
    protected float rotation = 0.0f;

    /**
     * Rendering context.
     */
    protected final RenderContext renderer;

    /**
     * Current step of rendering phase the overlay support (please check {@link DrawPhase}
     */
    protected final DrawPhase passType;

    /**
     * Mesh description of the overlay.
     */
    protected DrawParams geometry;

    /**
     * The shader program for rendering the overlay.
     */
    protected ShaderProgram program;

    /**
     * The MVP matrix of the overlay.
     */
    protected final float[] mvpMatrix = new float[16];

    /**
     * The value of the callback instance.
     */
    protected RenderCallback callback;

    /**
     * The id of the shader program used by this effect.
     */
    protected final int shaderId;

    /**
     * The id of this effect.
     */
    protected final int effectId;

    /**
     * Create a {@link Effect} instance.
     * <p>
     * Subclasses may replace {@link #geometry} with their own mesh.
     *
     * @param renderer rendering context
     * @param effectId id of the effect
     * @param shaderId id of the shader program
     * @param passType rendering phase. Please check {@link DrawPhase}
     */
    public Effect(RenderContext renderer, int effectId, int shaderId, DrawPhase passType) {
        // Geometry starts as DrawParams.createDefault(). Subclasses such as MeshWarpEffect replace
        // it after this constructor returns.
        this.renderer = renderer;
        this.shaderId = shaderId;
        this.effectId = effectId;
        this.passType = passType;
        this.geometry = DrawParams.createDefault();
    }

    /**
     * Returns the rendering phase of the overlay. Please check {@link DrawPhase}
     * @return the rendering phase of the overlay
     */
    public DrawPhase getPassType() {
        // EffectPipeline reads this to choose between the pre-draw and post-draw paths.
        return passType;
    }

    /**
     * Set the rendering orientation
     * @param orientation the rendering orientation
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Set the callback instance for this overlay.
     * @param callback callback instance
     */
    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    /**
     * Load the shader program.
     * <p>
     * Sub class may override this method to add any additional initialization.
     *
     * @param external treat the video source as an external texture
     */
    public void load(boolean external) {
        // Releasing the previous program first lets load be called again without keeping the old
        // one alive.
        if (this.program != null) {
            unload();
        }

        // PRE_DRAW selects the variant that keeps samplerExternalOES. Other pass types with {@code
        // external} set get sampler2D.
        this.program = ShaderPrograms.getInstance().getProgram(shaderId, passType == DrawPhase.PRE_DRAW, external);
        // The compiled result replaces the built program, and unload deletes that compiled
        // program.
        this.program = RenderContext.linkProgram(this.program);
    }

    /**
     * Calculate the MVP matrix from the given {@code inputMatrix} and apply changes from {@link #scale} and other parameters.
     *
     * @param inputMatrix current MVP matrix
     */
    protected void applyTransform(float[] inputMatrix) {
        // inputMatrix enters only through the scale step or the copy at the end. The translation
        // and rotation steps build on mvpMatrix as it stands.
        MatrixUtils.setIdentity(mvpMatrix);

        boolean twirl = false;
        // The factors multiply: scale 2 with scaleX 1.5 gives an x factor of 3 and a y factor of
        // 2.
        if (scale != 1.0f || scaleX != 1 || scaleY != 1) {
            float[] tmp = new float[16];
            twirl = true;
            MatrixUtils.setScale(new float[]{scale * scaleX, scale * scaleY, 1}, tmp);
            MatrixUtils.multiply(tmp, inputMatrix, mvpMatrix);
        }

        if (translateX != 0 || translateY != 0) {
            float[] tmp = new float[16];
            twirl = true;
            // Translation is negated, so translateX 0.25 moves by -0.25.
            MatrixUtils.setTranslation(new float[]{-translateX, -translateY, 0}, tmp);
            MatrixUtils.multiply(mvpMatrix, tmp, mvpMatrix);
        }

        if (rotation != 0) {
            float[] tmp = new float[16];
            float[] tmpMatrix = new float[16];
            twirl = true;
            // Rotation is negated, matching the translation sign convention.
            MatrixUtils.setRotation(-rotation, tmp);
            // Copied first so the product never reads from the array it is writing.
            MatrixUtils.copy(mvpMatrix, tmpMatrix);
            MatrixUtils.multiply(tmpMatrix, tmp, mvpMatrix);
        }

        // With no scale, translation or rotation set, the result is exactly inputMatrix.
        if (!twirl) {
            System.arraycopy(inputMatrix, 0, mvpMatrix, 0, 16);
        }

    }

    /**
     * Look up the uniform locations.
     */
    protected void fetchUniforms() {
    }

    /**
     * Apply the updated values to the shader program variables.
     * <p>
     * Sub class may add further logic to it.
     */
    protected void applyUniforms() {
    }

    /**
     * Update all the internal states for the effect.
     * <p>
     * Sub class may add further logic to it.
     */
    protected void updateState() {
    }

    /**
     * Main drawing logic.
     *
     * @param inputMatrix    MVP matrix.
     * @param vertices       vertices
     * @param coordsOffset   position offset it {@code vertices}
     * @param coordsStride   position stride
     * @param textureMatrix  texture matrix
     * @param texels         texture
     * @param texelOffset    offset in {@code texels}
     * @param texelStride    stride in {@code texels}
     */
    public abstract void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride);

    /**
     * Release the resources of this instance.
     */
    public void unload() {
        // Must follow load. The program is null afterwards, so a second call throws
        // NullPointerException.
        RenderContext.deleteProgram(this.program.programId, this.program.vertexShaderId, this.program.fragmentShaderId);
        this.program = null;
    }
}
