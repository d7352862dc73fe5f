package com.obnevex.vizmato.opengl;

import java.nio.FloatBuffer;

/**
 * A shape for the host to draw frames with.
 */
public class GlDrawable {
    private final MeshData mesh;

    public GlDrawable(ShapeType shape) {
        // FULL_RECTANGLE is the only shape.
        mesh = MeshData.createDefault();
    }

    public FloatBuffer getVertexArray() {
        return mesh.vertices;
    }

    public int getVertexCount() {
        return mesh.vertexCount;
    }

    public FloatBuffer getTexCoordArray() {
        return mesh.texCoords;
    }

    public int getTexCoordStride() {
        return 2 * GlUtils.SIZEOF_FLOAT;
    }
}
