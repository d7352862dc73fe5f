package com.obnevex.vizmato_framework.gl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.vizmato_framework.effect.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The GL state one EffectPipeline shares with its effects and flavour pass: the viewport, the
 * offscreen frame the flavour pass captures into, and the draw calls with their program setup.
 * Programs name their inputs aPosition, aTextureCoord, uMVPMatrix, uSTMatrix and sTexture.
 */
public class RenderContext {

    private final boolean external;
    private int x;
    private int y;
    private int width;
    private int height;
    private int contentWidth;
    private int contentHeight;
    private boolean dirty = true;
    private float scale = 1.0f;
    private int captureFramebuffer = -1;
    private int captureTexture = -1;
    private int captureWidth;
    private int captureHeight;
    private int targetFramebuffer = -1;

    /**
     * @param external the frames come from an external (OES) texture in a fixed orientation, so
     *                 effects place overlays by the frame's shape
     */
    public RenderContext(boolean external) {
        this.external = external;
    }

    /** The mode the context was made in; see the constructor. */
    public boolean isLandscape() {
        return external;
    }

    // ---- viewport

    public void setSize(int w, int h) {
        width = w;
        height = h;
        dirty = true;
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * Moves the viewport's origin. With fromTop, y counts down from the top of the frame and is
     * turned into GL's bottom-left origin.
     */
    public void setPosition(int x, int y, boolean fromTop) {
        this.x = x;
        this.y = fromTop ? getFrameRect().height() - y - height : y;
        dirty = true;
        GLES20.glViewport(this.x, this.y, width, height);
    }

    /**
     * Sets the part of the frame the content fills, w x h of the current size; the rest is
     * margin. getWidthScale and getHeightScale give the fractions. With apply, GL draws into that
     * part from now on.
     */
    public void setViewport(int w, int h, boolean apply) {
        contentWidth = w;
        contentHeight = h;
        if (apply) {
            GLES20.glViewport(x, y, w, h);
        }
    }

    /** The current viewport. */
    public Rect getBounds() {
        return new Rect(x, y, x + width, y + height);
    }

    /** Whether the viewport moved or changed size since clearDirty. */
    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /** The whole frame: the viewport's size at the origin. */
    public Rect getFrameRect() {
        return new Rect(0, 0, width, height);
    }

    /** Width over height of the viewport, 1 before it has a size. */
    public float getAspectRatio() {
        return width > 0 && height > 0 ? (float) width / height : 1.0f;
    }

    public float getWidthScale() {
        return contentWidth > 0 && width > 0 ? (float) contentWidth / width : 1.0f;
    }

    public float getHeightScale() {
        return contentHeight > 0 && height > 0 ? (float) contentHeight / height : 1.0f;
    }

    // ---- overlays

    /** The drawing effect's own scale, applied to the height of the overlays it builds next. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Builds the matrix that maps frame texture coordinates to an overlay's: turned by the
     * orientation about the centre and shrunk by zoom (a larger zoom shows a smaller overlay),
     * kept square on the frame and stretched in height by the effect's scale.
     */
    public void buildMatrix(float zoom, Orientation orientation, float[] out) {
        float aspect = getAspectRatio();
        float sx = zoom;
        float sy = zoom / scale;
        if (aspect > 1.0f) {
            sx *= aspect;
        } else {
            sy /= aspect;
        }
        float[] m = new float[16];
        MatrixUtils.setTranslation(new float[]{0.5f, 0.5f, 0f}, m);
        MatrixUtils.rotate(m, m, orientation.getRadians());
        MatrixUtils.scale(m, m, sx, sy);
        MatrixUtils.translate(m, out, -0.5f, -0.5f);
    }

    // ---- effect draws

    /**
     * Uses the program, uploads the matrices, binds textureId as the input (external or 2D) and
     * points the attributes at the buffers.
     */
    public void prepareDraw(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertices, int vertexStride,
                            float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        GLES20.glUseProgram(program.programId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program.programId, "uSTMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program.programId, "sTexture"), 0);
        setAttributes(program, vertices, vertexStride, texCoords, texStride);
    }

    /** Uses a flavour program with the captured frame as its input. */
    public void setupDraw(ShaderProgram2 program, FloatBuffer vertices, FloatBuffer texCoords, int vertexStride, int texStride) {
        GLES20.glUseProgram(program.programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, captureTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program.programId, "sTexture"), 0);
        setAttributes(program, vertices, vertexStride, texCoords, texStride);
    }

    private static void setAttributes(ShaderProgram program, FloatBuffer vertices, int vertexStride, FloatBuffer texCoords, int texStride) {
        int position = GLES20.glGetAttribLocation(program.programId, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program.programId, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, vertexStride, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, texStride, texCoords);
    }

    public void drawPrimitives(ShaderProgram program, int mode, int count) {
        GLES20.glDrawArrays(mode, 0, count);
        disableAttributes(program);
    }

    public void drawElements(ShaderProgram program, int count, ShortBuffer indices) {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
        disableAttributes(program);
    }

    private static void disableAttributes(ShaderProgram program) {
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.programId, "aPosition"));
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program.programId, "aTextureCoord"));
        GLES20.glUseProgram(0);
    }

    // ---- flavour pass targets

    /**
     * With capture on, draws go to the offscreen frame (made or resized to the viewport and
     * cleared); off, they go straight to the current target.
     */
    public void startCapture(boolean capture) {
        if (!capture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return;
        }
        if (captureFramebuffer < 0 || captureWidth != width || captureHeight != height) {
            createCapture();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, captureFramebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void endCapture() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(x, y, width, height);
    }

    private void createCapture() {
        releaseCapture();
        captureTexture = GlUtils.newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        captureFramebuffer = ids[0];
        attach(captureFramebuffer, captureTexture);
        captureWidth = width;
        captureHeight = height;
    }

    private static void attach(int framebuffer, int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new GlException("framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    private void releaseCapture() {
        if (captureFramebuffer >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{captureFramebuffer}, 0);
            GlUtils.deleteTexture(captureTexture);
            captureFramebuffer = -1;
            captureTexture = -1;
        }
    }

    /** The captured frame, the flavour pass's output. */
    public int getOutputTexture() {
        if (captureTexture < 0) {
            throw new GlException("nothing captured yet");
        }
        return captureTexture;
    }

    /**
     * Draws into the host's texture from here on; swap is set when the texture is turned a quarter
     * (width and height exchanged).
     */
    public void bindFramebuffer(int texture, boolean swap) {
        if (targetFramebuffer < 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            targetFramebuffer = ids[0];
        }
        attach(targetFramebuffer, texture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
        GLES20.glViewport(0, 0, swap ? height : width, swap ? width : height);
    }

    public void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(x, y, width, height);
    }

    // ---- programs and textures

    /** Compiles and links the program's sources; throws GlException when either step fails. */
    public static <T extends ShaderProgram> T linkProgram(T program) {
        program.vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        program.fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        int id = GLES20.glCreateProgram();
        if (id == 0) {
            throw new GlException("glCreateProgram failed");
        }
        GLES20.glAttachShader(id, program.vertexShaderId);
        GLES20.glAttachShader(id, program.fragmentShaderId);
        GLES20.glLinkProgram(id);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(id);
            deleteProgram(id, program.vertexShaderId, program.fragmentShaderId);
            throw new GlException("link failed: " + log);
        }
        program.programId = id;
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new GlException("glCreateShader failed");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("compile failed: " + log);
        }
        return shader;
    }

    public static void deleteProgram(int program, int vertexShader, int fragmentShader) {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /** A new empty 2D texture for frame copies. */
    public static int generateTexture() {
        int textureId = GlUtils.newTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }
}
