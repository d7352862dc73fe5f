/*
 * Base for the effect2 filters: it holds the render context, the source effect, the orientation,
 * the output framebuffer and the shader program chosen by effectId. Callers set the source, and
 * optionally degrees, framebuffer and rotation, before prepare(), which links the program.
 * Subclasses implement draw() by capturing either the source or their own pass and then drawing
 * the other, and release() frees the program.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.effect.Orientation;
import com.obnevex.vizmato_framework.effect.ShaderPrograms;
import com.obnevex.vizmato_framework.effect.overlay.DrawPhase;
import com.obnevex.vizmato_framework.effect.overlay.Effect;
import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.GlException;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.ShaderProgram2;

import java.nio.FloatBuffer;

public abstract class GlFilter {

    @SuppressWarnings("unused")
    private static final String TAG = GlFilter.class.getSimpleName();

    protected final RenderContext pipeline;
    protected DrawParams drawParams;
    protected final int effectId;
    protected int degrees;
    /**
     * -1 means no output framebuffer; subclasses bind and unbind only when the value is greater
     * than -1.
     */
    protected int framebuffer = -1;
    protected Effect source;
    protected ShaderProgram2 program;
    /**
     * False means the next draw() only captures the source; prepare() sets it again.
     */
    protected boolean initialized;
    protected Orientation rotation;

    public GlFilter(int effectId, RenderContext pipeline) {
        this.effectId = effectId;
        this.pipeline = pipeline;
        drawParams = DrawParams.createDefault();
        rotation = Orientation.ANGLE_0;
    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public void setFramebuffer(int framebuffer, int width, int height) {
        this.framebuffer = framebuffer;
    }

    public void setSource(Effect source) {
        this.source = source;
    }

    public void setRotation(Orientation rotation) {
        this.rotation = rotation;
    }

    public abstract void draw(float vertex[], FloatBuffer vertex_buf, int coords_per_vertex, int vertexCount, float texCoords[], FloatBuffer tex_buf, int coords_per_tex, int texCoordCount, boolean flip);

    /**
     * Preparing again releases the previous program first. source must already be set, because its
     * pass type is read here.
     */
    public boolean prepare() {
        if (program != null) {
            release();
        }

        // PRE_DRAW sources start out initialized, which skips the capture-only first draw in
        // subclasses.
        initialized = source.getPassType() == DrawPhase.PRE_DRAW;

        program = ShaderPrograms.getInstance().getSimpleProgram(effectId, source.getPassType() == DrawPhase.PRE_DRAW);
        try {
            // The source is loaded before linking, and a GlException from either step makes this
            // return false.
            source.load(true);
            program = RenderContext.linkProgram(program);
            return true;
        } catch (GlException ignored) {
            return false;
        }
    }

    public  void release() {
        RenderContext.deleteProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
        program = null;
    }

}
