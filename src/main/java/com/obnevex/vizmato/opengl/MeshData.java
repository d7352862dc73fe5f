/*
 * Holds the buffers for one draw call. createDefault fills them with a full-screen quad in
 * normalized device coordinates, with texture coordinates that map the image's corners onto the
 * quad's corners. A caller can draw it either as a four-vertex strip or through the six indices.
 */
package com.obnevex.vizmato.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.FloatBuffer;

/**
 * Geometry of one draw: 2D positions, texture coordinates, and indices for element draws.
 */
public class MeshData {
    public FloatBuffer vertices;
    public FloatBuffer texCoords;
    public ShortBuffer indices;
    public int indexCount;
    public int vertexCount;
    public int firstVertex;
    public int columns;
    public int rows;

    /**
     * Corners in strip order: bottom-left, bottom-right, top-left, top-right. Each texture
     * coordinate pair belongs to the vertex at the same index.
     */
    private static final float[] QUAD_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] QUAD_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 1, 3};

    /**
     * The full-screen quad: 4 vertices drawn as a strip from 0, or 6 indices as two triangles.
     */
    public static MeshData createDefault() {
        MeshData mesh = new MeshData();
        mesh.vertices = GlUtils.createFloatBuffer(QUAD_VERTICES);
        mesh.texCoords = GlUtils.createFloatBuffer(QUAD_TEX_COORDS);
        mesh.indices = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        // put leaves the position at 6, so rewinding to 0 lets a draw read the indices from the
        // start.
        mesh.indices.put(QUAD_INDICES).position(0);
        mesh.indexCount = QUAD_INDICES.length;
        // Two floats per vertex: 8 / 2 = 4 vertices.
        mesh.vertexCount = QUAD_VERTICES.length / 2;
        mesh.firstVertex = 0;
        mesh.columns = 2;
        mesh.rows = 2;
        return mesh;
    }
}
