package com.obnevex.vizmato.opengl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.vizmato.core.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The GL state one FilterRenderer shares with its source effect, flavour filter and overlay: the
 * viewport, the offscreen framebuffer the flavour captures the stage into, the host's output
 * texture, and the draw calls of both kinds of program.
 */
public class GlContext {

    private static final String POSITION = "aPosition";
    private static final String TEXTURE_COORD = "aTextureCoord";
    private static final String MVP_MATRIX = "uMVPMatrix";
    private static final String TEXTURE_MATRIX = "uTexMatrix";

    private final boolean preview;
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean dirty;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float opacity = 1.0f;

    private final int[] captureFramebuffer = new int[1];
    private int captureTexture;
    private int captureWidth;
    private int captureHeight;
    private final int[] auxFramebuffer = new int[1];
    private int attachedTexture = -1;

    /**
     * isExternal: the frames come from the camera preview (an external OES texture) rather than a
     * decoded file.
     */
    public GlContext(boolean isExternal) {
        this.preview = isExternal;
    }

    /** Live preview: filters draw the effect on the frame that captures the stage. */
    public boolean isPreview() {
        return preview;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        dirty = true;
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * Moves the viewport origin (GL bottom-left). keep: the new origin is the region's; otherwise
     * it holds for the draws until the next call.
     */
    public void setOffset(int x, int y, boolean keep) {
        this.x = x;
        this.y = y;
        if (keep) {
            dirty = true;
        }
        GLES20.glViewport(x, y, width, height);
    }

    /** Applies the size: viewport, and the capture framebuffer at the new size. */
    public void applySize() {
        GLES20.glViewport(x, y, width, height);
        if (captureTexture != 0 && (captureWidth != width || captureHeight != height)) {
            releaseCapture();
        }
    }

    /** The host's output texture changed: it is attached again at the next bindAuxTexture. */
    public void invalidate() {
        attachedTexture = -1;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAspectRatio() {
        return height == 0 ? 1.0f : (float) width / height;
    }

    /** The region drawn into: origin and size. */
    public Rect getBounds() {
        return new Rect(x, y, x + width, y + height);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetBounds() {
        dirty = false;
    }

    /** The frame size; right < bottom is portrait. */
    public Rect getViewport() {
        return new Rect(0, 0, width, height);
    }

    /**
     * The drawing effect's scale of its overlay image height (1 keeps the image square), set after
     * applyProgram; applyProgram puts it back to 1 for the next effect.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Builds the overlay matrix: scaled by scale (height also by the effect's opacity and the
     * aspect ratio, so a square image stays square), then turned by the orientation.
     */
    public void computeOrientationMatrix(float scale, Orientation orientation, float[] out) {
        float[] scaleMatrix = new float[16];
        MatrixUtils.scale(new float[]{scale, scale * opacity * getAspectRatio(), 1.0f}, scaleMatrix);
        float angle = orientation == null ? 0.0f : orientation.getAngleRadians() + orientation.getRotationOffset();
        MatrixUtils.setRotation(angle, out);
        MatrixUtils.multiply(out, scaleMatrix, out);
    }

    private int inputTarget() {
        return preview ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    private static void setAttributes(ProgramHandle program, FloatBuffer vertices, FloatBuffer texCoords,
                                      int texStride) {
        int position = GLES20.glGetAttribLocation(program.handle, POSITION);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 2 * GlUtils.SIZEOF_FLOAT, vertices);
        int texCoord = GLES20.glGetAttribLocation(program.handle, TEXTURE_COORD);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, texStride, texCoords);
    }

    /**
     * Sets up a source effect's draw: its program, the two matrices, the frame texture on unit 0
     * and the vertex attributes. vertexCount is the host's, the effect's mesh says what is drawn.
     */
    public void applyProgram(GlProgram program, float[] mvpMatrix, FloatBuffer vertices, int vertexCount,
                             float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        opacity = 1.0f;
        GLES20.glUseProgram(program.handle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(inputTarget(), textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.handle, MVP_MATRIX), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.handle, TEXTURE_MATRIX), 1, false, texMatrix, 0);
        setAttributes(program, vertices, texCoords, texStride);
    }

    /** Draws a strip of count vertices from first. */
    public void drawMesh(GlProgram program, int first, int count) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, first, count);
        finishDraw(program);
    }

    /** Draws count indices as triangles. */
    public void drawQuad(ProgramHandle program, ShortBuffer indices, int count) {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
        finishDraw(program);
    }

    private void finishDraw(ProgramHandle program) {
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.handle, POSITION));
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.handle, TEXTURE_COORD));
        GLES20.glBindTexture(inputTarget(), 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Sets up a flavour filter's full-screen pass: its program reading the captured stage on unit
     * 0, untransformed. The strides are the host's and are not used: the filter's own quad packs two
     * floats a vertex.
     */
    public void useProgram(ProgramHandle program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride,
                           int texStride) {
        GLES20.glUseProgram(program.handle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, captureTexture);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.handle, MVP_MATRIX), 1, false,
                GlUtils.DEFAULT_MATRIX, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.handle, TEXTURE_MATRIX), 1, false,
                GlUtils.DEFAULT_MATRIX, 0);
        setAttributes(program, vertices, texCoords, 2 * GlUtils.SIZEOF_FLOAT);
    }

    private void ensureCapture() {
        if (captureTexture != 0) {
            return;
        }
        captureWidth = width;
        captureHeight = height;
        captureTexture = GlUtils.createTexture(Math.max(width, height), Math.max(width, height));
        GLES20.glGenFramebuffers(1, captureFramebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, captureFramebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                captureTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            releaseCapture();
            throw new GlException("Capture framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    private void releaseCapture() {
        GLES20.glDeleteFramebuffers(1, captureFramebuffer, 0);
        GlUtils.deleteTexture(captureTexture);
        captureFramebuffer[0] = 0;
        captureTexture = 0;
    }

    private void setViewport(boolean rotated, int originX, int originY) {
        if (rotated) {
            GLES20.glViewport(originX, originY, height, width);
        } else {
            GLES20.glViewport(originX, originY, width, height);
        }
    }

    /**
     * offscreen: the following draws go to the capture framebuffer (sides swapped for a 90/270
     * turn); otherwise to the screen in the region.
     */
    public void bindFramebuffer(boolean offscreen, boolean rotated) {
        if (offscreen) {
            ensureCapture();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, captureFramebuffer[0]);
            setViewport(rotated, 0, 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            setViewport(rotated, x, y);
        }
    }

    public void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(x, y, width, height);
    }

    /** The following draws go to the host's texture. */
    public void bindAuxTexture(int texture, boolean rotated) {
        if (auxFramebuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, auxFramebuffer, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, auxFramebuffer[0]);
        if (attachedTexture != texture) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    texture, 0);
            attachedTexture = texture;
        }
        setViewport(rotated, 0, 0);
    }

    public void unbindAuxTexture() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(x, y, width, height);
    }

    /** The texture the stage was captured into. */
    public int getOutputTexture() {
        ensureCapture();
        return captureTexture;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (shader == 0 || status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("Cannot compile shader " + type + ": " + log);
        }
        return shader;
    }

    /**
     * Compiles and links the program's sources; throws GlException on failure.
     */
    public static <T extends ProgramHandle> T linkProgram(T program) {
        if (program.vertexSource == null || program.fragmentSource == null) {
            throw new GlException("No shader source");
        }
        program.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        program.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        program.handle = GLES20.glCreateProgram();
        GLES20.glAttachShader(program.handle, program.vertexShader);
        GLES20.glAttachShader(program.handle, program.fragmentShader);
        GLES20.glLinkProgram(program.handle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program.handle, GLES20.GL_LINK_STATUS, status, 0);
        if (program.handle == 0 || status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program.handle);
            deleteProgram(program.handle, program.vertexShader, program.fragmentShader);
            throw new GlException("Cannot link program: " + log);
        }
        return program;
    }

    public static void deleteProgram(int program, int vertexShader, int fragmentShader) {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /** An empty texture to copy frame regions into. */
    public static int createFrameTexture() {
        return GlUtils.createTexture(0, 0);
    }
}
