/*
 * Pre-draw effect (id 19, shader 17) that replaces the default mesh with a 50 by 50 grid. The
 * grid's vertices are pushed outward or inward from the centre while its texture coordinates stay
 * regular, so the frame is drawn warped. buildMesh runs once in the constructor, and draw uses
 * this mesh instead of the caller's buffers.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class MeshWarpEffect extends Effect {

    MeshWarpEffect(RenderContext renderer) {
        super(renderer, 19, 17, DrawPhase.PRE_DRAW);
        geometry = buildMesh();
    }

    private DrawParams buildMesh() {
        DrawParams p = new DrawParams();

        int width = 50;
        int height = 50;
        // Three floats (x, y, z) per vertex and two (u, v) per texture coordinate, for 2500 grid
        // points in all.
        float[] v = new float[width * 3 * height];
        float[] t = new float[width * 2 * height];

        int vidx = 0;
        int tidx = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // u and v run from 0 to 1 in 49 equal steps; for example, x = 49 gives 1.0.
                t[tidx++] = x * 1.0f / (width - 1.0f);
                t[tidx++] = y * 1.0f / (height - 1.0f);
             }
        }

        vidx = 0;
        tidx=0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // Maps texture coordinates into clip space, 0 to -1 and 1 to 1, with z fixed at 0.
                v[vidx++] = (t[tidx++] * 2.f - 1.f);
                v[vidx++] = (t[tidx++] * 2.f - 1.f);
                v[vidx++] = 0.f;
            }
        }

        float strength = 0.f;
        int idx = 0;
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                float nx = v[idx];
                float ny = v[idx + 1];
                float radius = (float) Math.sqrt(nx * nx + ny * ny);
                float angle = (float) Math.atan2(ny, nx);

                if (radius > 0.f) {
                    float depth = radius - strength;
                    // With strength 0, depth equals radius, giving r - r² + r^2.5. For example, r
                    // = 0.5 shrinks to about 0.43, r = 1 stays at 1, and a corner at about 1.414
                    // moves out to about 1.79. The angle is kept.
                    radius = radius * (1.f - depth) + (float) Math.sqrt(radius) * radius * depth;
                    v[idx++] = ((float) Math.cos(angle) * radius);
                    v[idx++] = ((float) Math.sin(angle) * radius);
                } else {
                    ++idx;
                    ++idx;
                }
                // Skips z, so idx advances three floats per vertex on both branches.
                ++idx;
            }
        }

        p.vertices = GlUtils.createFloatBuffer(v);
        p.texCoords = GlUtils.createFloatBuffer(t);
        p.columns = 50;
        p.rows = 50;

        short[] triangleVertices;

        // Two triangles per cell over 49 by 49 cells gives 14406 indices, none above 2499, so each
        // fits in a short.
        triangleVertices = new short[(p.columns - 1) * (p.rows - 1) * 6];
        int indx=0;
        for (int y = 0; y < (p.rows - 1); y++) {
            for (int x = 0; x < (p.columns - 1); x++) {
                int startIdx = y * p.columns + x;

                triangleVertices[indx++] = (short) startIdx;
                triangleVertices[indx++] = (short) (startIdx + 1);
                triangleVertices[indx++] = (short) (startIdx + p.columns);


                triangleVertices[indx++] = (short) (startIdx + 1);
                triangleVertices[indx++] = (short) (startIdx + p.columns);
                triangleVertices[indx++] = (short) (startIdx + p.columns + 1);

            }
        }


        // Two bytes per short, in native byte order, in a direct buffer that GL can read.
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                triangleVertices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(triangleVertices);
        drawListBuffer.position(0);

        p.indexBuffer = drawListBuffer;
        p.indexCount = triangleVertices.length;

        return p;
    }

    @Override
    public void draw(float[] inputMatrix, FloatBuffer vertices, int coordsOffset, int coordsStride, float[] textureMatrix, FloatBuffer texels, int texelOffset, int texelStride) {
        applyTransform(inputMatrix);
        // Draws the mesh's own vertices and texture coordinates; the caller's vertex and texel
        // buffers are not used here.
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, coordsStride, textureMatrix, geometry.texCoords, texelOffset, texelStride);
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }
}
