/*
 * Pre-draw effect drawn on a 50 by 50 vertex grid instead of the default quad, with each vertex
 * pushed along its radius from the centre to bend the picture. The grid is built once, in the
 * constructor. draw feeds the grid's vertex and texture-coordinate buffers to the GL context in
 * place of the caller's.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MeshData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class GridEffect extends Effect {

    GridEffect(GlContext glHelper) {
        super(glHelper, 19, 17, DrawPhase.PRE_DRAW);
        mesh = buildGridMesh();
    }

    private MeshData buildGridMesh() {
        MeshData mesh = new MeshData();
        mesh.columns = 50;
        mesh.rows = 50;
        // 49 by 49 cells, each two triangles of three indices, gives 14406 indices.
        mesh.indexCount = (mesh.columns - 1) * (mesh.rows - 1) * 6;

        int c = 0;
        int count = mesh.columns * mesh.rows * 3;
        float[] vertices = new float[count];
        int t = 0;
        int tc = mesh.columns * mesh.rows * 2;
        float[] tCoords = new float[tc];
        for (int j = 0; j < mesh.rows; j++) {
            for (int i = 0; i < mesh.columns; i++) {
                // Texture coordinates run from 0 to 1 across columns and rows; for example, column
                // 49 gives 1.0.
                tCoords[t++] = i * 1.0f / (mesh.columns - 1.0f);
                tCoords[t++] = j * 1.0f / (mesh.rows - 1.0f);
            }
        }
        t = 0;
        for (int j = 0; j < mesh.rows; j++) {
            for (int i = 0; i < mesh.columns; i++) {
                // Positions map the same grid into -1..1 clip space, and the texture-coordinate
                // cursor was rewound so the same values are reused.
                vertices[c++] = tCoords[t++] * 2.0f - 1.0f;
                vertices[c++] = tCoords[t++] * 2.0f - 1.0f;
                vertices[c++] = 0.0f;
            }
        }

        // With d at 0, delta equals the radius m, so the new radius is (1 - m)·m + m²·√m. For
        // example, m 0.5 becomes about 0.427, m 1 stays 1, and a corner at √2 moves out to about
        // 1.79. The centre, where m is 0, is left alone.
        float d = 0.0f;
        c = 0;
        for (int j = 0; j < mesh.rows; j++) {
            for (int i = 0; i < mesh.columns; i++) {
                float vx = vertices[c];
                float vy = vertices[c + 1];
                float m = (float) Math.sqrt((vx * vx) + (vy * vy));
                float a = (float) Math.atan2(vy, vx);
                if (m > 0.0f) {
                    float delta = m - d;
                    m = (1.0f - delta) * m + (float) Math.sqrt(m) * m * delta;
                    // The angle is kept; only the length changes.
                    vertices[c] = (float) Math.cos(a) * m;
                    vertices[c + 1] = m * (float) Math.sin(a);
                }
                c += 3;
            }
        }

        mesh.vertices = GlUtils.createFloatBuffer(vertices);
        mesh.texCoords = GlUtils.createFloatBuffer(tCoords);

        int ic = 0;
        count = (mesh.columns - 1) * (mesh.rows - 1) * 6;
        // Indices are shorts, so the grid must stay under 32768 vertices; 2500 is well within
        // that.
        short[] indices = new short[count];
        // For row j and column i, p2 is j·50+i, p1 is the next vertex in the row, p3 is the same
        // column in the next row and p4 is next to p3. The first cell gives triangles 0,1,50 and
        // 1,50,51.
        for (int j = 0; j < mesh.rows - 1; j++) {
            for (int i = 0; i < mesh.columns - 1; i++) {
                int p2 = j * mesh.columns + i;
                int p1 = p2 + 1;
                int p3 = p2 + mesh.columns;
                int p4 = p3 + 1;
                indices[ic++] = (short) p2;
                indices[ic++] = (short) p1;
                indices[ic++] = (short) p3;
                indices[ic++] = (short) p1;
                indices[ic++] = (short) p3;
                indices[ic++] = (short) p4;
            }
        }

        // Direct, native-order buffer at two bytes per index for GL, rewound to position 0 so that
        // reading starts at the first index.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer iBuffer = byteBuffer.asShortBuffer();
        iBuffer.put(indices);
        ((Buffer) iBuffer).position(0);

        mesh.indices = iBuffer;

        return mesh;
    }

    @Override
    public void draw(float[] texMatrix,
                     FloatBuffer texBuffer, int texturePointer, int textureStride,
                     float[] drawMatrix,
                     FloatBuffer drawBuffer, int drawPointer, int drawStride) {
        computeTransform(texMatrix);
        // The grid's vertex and texture-coordinate buffers replace the caller's, while the
        // caller's stride and draw offset are still passed.
        glHelper.applyProgram(
                program,
                mvpMatrix,
                mesh.vertices, textureStride,
                drawMatrix,
                mesh.texCoords, drawPointer, drawStride);
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
    }
}
