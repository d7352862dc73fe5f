package com.obnevex.vizmato_framework.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Geometry an effect draws: vertex and texture coordinates, the index list for element draws and
 * the mode and count for array draws. Mesh effects fill their own.
 */
public class DrawParams {

    private static final float[] QUAD_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 1, 3};

    public FloatBuffer vertices;
    public FloatBuffer texCoords;
    public ShortBuffer indexBuffer;
    public int indexCount;
    public int drawMode = GLES20.GL_TRIANGLE_STRIP;
    public int vertexCount;
    public int columns;
    public int rows;

    /** The full-frame quad: four strip vertices, or two triangles by index. */
    public static DrawParams createDefault() {
        DrawParams params = new DrawParams();
        params.vertices = GlUtils.createFloatBuffer(QUAD_VERTICES);
        params.texCoords = GlUtils.createFloatBuffer(QUAD_TEX_COORDS);
        params.indexBuffer = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        params.indexBuffer.put(QUAD_INDICES).position(0);
        params.indexCount = QUAD_INDICES.length;
        params.vertexCount = 4;
        params.columns = 2;
        params.rows = 2;
        return params;
    }
}
