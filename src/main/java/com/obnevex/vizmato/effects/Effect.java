/*
 * Base for GL effects. Each one holds a shader id, a draw phase, a shared GlContext and a program
 * loaded on demand through ShaderManager. Subclasses implement draw, usually by computing
 * mvpMatrix from the frame's texture matrix, applying the program and drawing the mesh, which
 * defaults to MeshData.createDefault(). Orientation and zoom are pushed in from outside, and the
 * scale, translate and rotation fields shape the transform.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.core.Orientation;
import com.obnevex.vizmato.core.RenderListener;
import com.obnevex.vizmato.core.ShaderManager;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlProgram;
import com.obnevex.vizmato.opengl.MatrixUtils;
import com.obnevex.vizmato.opengl.MeshData;

import java.nio.FloatBuffer;

public abstract class Effect {

    private static final String TAG = Effect.class.getSimpleName();

    protected final int effectId;
    protected final int shaderId;
    protected final DrawPhase drawPhase;
    protected final GlContext glHelper;
    protected GlProgram program;
    protected Orientation orientation;
    protected MeshData mesh;
    protected RenderListener listener;
    protected float zoom;
    /**
     * Rewritten by each computeTransform call and passed to the GL context as the program's
     * matrix.
     */
    protected final float[] mvpMatrix = new float[16];
    /**
     * Multiplies scaleX and scaleY; for example, 2 with scaleX 0.5 gives an x factor of 1.
     */
    protected float globalScale = 1.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float rotation = 0.0f;

    public Effect(GlContext glHelper, int effectId, int shaderId, DrawPhase drawPhase) {
        this.glHelper = glHelper;
        this.shaderId = shaderId;
        this.effectId = effectId;
        this.drawPhase = drawPhase;
        mesh = MeshData.createDefault();
        this.zoom = 0.0f;
    }

    public long getDuration() {
        return -1;
    }

    public void setOrientation(Orientation mOrientation) {
        this.orientation = mOrientation;
    }

    public void setOrientationAndZoom(Orientation orientation, float zoom) {
        this.orientation = orientation;
        this.zoom = zoom;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * Any previous program is deleted first so that relinking leaves no GL handles behind.
     * Pre-draw effects keep the external sampler, while post-draw ones may get sampler2D.
     */
    public void loadProgram(boolean isExternal) {
        if (program != null) {
            releaseProgram();
        }
        program = ShaderManager.getInstance()
                .createProgram(shaderId, drawPhase == DrawPhase.PRE_DRAW, isExternal);
        // The program returned by linkProgram replaces the unlinked one.
        program = GlContext.linkProgram(program);
    }

    protected void onLoad() {

    }

    public abstract void draw(float[] texMatrix,
                              FloatBuffer texBuffer, int texturePointer, int textureStride,
                              float[] drawMatrix,
                              FloatBuffer drawBuffer, int drawPointer, int drawStride);

    public DrawPhase getDrawPhase() {
        return drawPhase;
    }

    protected void onPreDraw () {

    }

    protected void bindUniforms () {

    }

    /**
     * With the default fields (scales of 1, no translation, no rotation), frameMatrix is copied
     * into mvpMatrix unchanged. Otherwise the scale step sets mvpMatrix to the scale times
     * frameMatrix. Translation by the negated offsets and rotation by the negated angle are then
     * multiplied on the right, in that order.
     */
    protected void computeTransform(float[] frameMatrix) {
        MatrixUtils.setIdentity(mvpMatrix);
        boolean updated = false;
        if (globalScale != 1.0f || scaleX != 1.0f || scaleY != 1.0f) {
            updated = true;
            float[] sMatrix = new float[16];
            MatrixUtils.scale(new float[]{globalScale * scaleX, globalScale * scaleY, 1.0f}, sMatrix);
            MatrixUtils.multiply(sMatrix, frameMatrix, mvpMatrix);
        }
        if (translateX != 0.0 || translateY != 0.0) {
            updated = true;
            float[] tMatrix = new float[16];
            MatrixUtils.setTranslation(new float[]{-translateX, -translateY, 0.0f}, tMatrix);
            MatrixUtils.multiply(mvpMatrix, tMatrix, mvpMatrix);
        }
        if (rotation != 0.0f) {
            updated = true;
            float[] rMatrix = new float[16];
            MatrixUtils.setRotation(-rotation, rMatrix);
            float[] mirror = new float[16];
            // The rotation product reads from a copy, so mvpMatrix is only the output of that
            // multiply.
            MatrixUtils.copy(mvpMatrix, mirror);
            MatrixUtils.multiply(mirror, rMatrix, mvpMatrix);
        }
        if (!updated) {
            System.arraycopy(frameMatrix, 0, mvpMatrix, 0, 16);
        }
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Nulls the program after deleting its handle and shaders, so a second call does nothing.
     */
    public void releaseProgram() {
        if (program != null) {
            GlContext.deleteProgram(program.handle, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }
}
