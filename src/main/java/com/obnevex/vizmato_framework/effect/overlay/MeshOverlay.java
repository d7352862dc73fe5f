/*
 * Pre-draw effect that replaces its geometry with a fixed four-panel mesh and draws onto it. load
 * builds the mesh once for the current landscape flag, either the landscape grid or a
 * quarter-turned copy. draw then uses that mesh's buffers instead of the passed-in ones. The mesh
 * is a 4x4 vertex grid whose middle row and middle column repeat the same positions.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class MeshOverlay extends Effect {

    MeshOverlay(RenderContext renderContext) {
        super(renderContext, 19, 17,
                DrawPhase.PRE_DRAW);
    }

    /**
     * The mesh is picked from renderer.isLandscape() only when load runs. A later orientation
     * change keeps the old mesh until the next load.
     */
    private DrawParams buildMesh() {

        if(renderer.isLandscape())
            return buildFullMesh();
        else
            return buildMirroredMesh();
    }

    private DrawParams buildFullMesh() {
        final float _topLineRatio = 0.58f;
        final float _rightLineRatio = 0.6875f;

        // Maps the split ratios into -1..1 coordinates: top = 0.16 and right = 0.375. This gives a
        // left column 0.6875 of the width and a y = -1 row 0.58 of the height.
        float top = (2f * _topLineRatio) - 1f;
        float right = (2f * _rightLineRatio) - 1f;

        // The crop margins keep each panel's texture span in proportion to its size.
        // rightWidthRatio 0.15625 leaves a u span of 0.6875 for the left column. topHeightRatio,
        // about 0.2306, leaves about 0.539 (0.3125/0.58) for the right cell in the y = -1 row.
        // bottomHeightRatio, about 0.128, leaves about 0.744 (0.3125/0.42) for the right cell on
        // the y = 1 side.
        float rightWidthRatio = (1f - _rightLineRatio) / 2f;
        float topHeightRatio = (1f - (1f - _rightLineRatio) / _topLineRatio) / 2f;
        float bottomHeightRatio = (1f - (1f - _rightLineRatio) / (1f - _topLineRatio)) / 2f;

        // Rows 1 and 2 share y = top, and columns 1 and 2 share x = right. The duplicates let
        // neighbouring cells carry different texture coordinates at the same point, and the middle
        // cells have zero area.
        float[] vetCoord = new float[] {
                // row 1
                -1f, -1f, 0f, right, -1f, 0f, right, -1f, 0f, 1f, -1f, 0f,

                // row 2
                -1f, top, 0f, right, top, 0f, right, top, 0f, 1f, top, 0f,
                -1f, top, 0f, right, top, 0f, right, top, 0f, 1f, top, 0f,

                // row 3
                -1f, 1f, 0f, right, 1f, 0f, right, 1f, 0f, 1f, 1f, 0f
        };

        // In the left column, v runs 0, 0.58, 1 across both rows and forms one continuous image.
        // Each right cell has its own full 0..1 v range, so the right column shows two separate
        // copies.
        float[] texCoord = new float[] {
                // row 1
                rightWidthRatio, 0f, 1f-rightWidthRatio, 0f, topHeightRatio, 0f, 1f-topHeightRatio, 0f,

                // row 2
                rightWidthRatio, _topLineRatio, 1f-rightWidthRatio, _topLineRatio, topHeightRatio, 1f, 1f-topHeightRatio, 1f,
                rightWidthRatio, _topLineRatio, 1f-rightWidthRatio, _topLineRatio, bottomHeightRatio, 0f, 1f-bottomHeightRatio, 0f,

                // row 3
                rightWidthRatio, 1f, 1f-rightWidthRatio, 1f, bottomHeightRatio, 1f, 1f-bottomHeightRatio, 1f
        };
        
        final int _cols = 4;
        final int _rows = 4;
        // 3 x 3 cells with 6 indices each gives 54 indices. The highest vertex index is 15, which
        // fits in a short.
        final int _elementCount = (_cols-1) * (_rows-1) * 6;

        DrawParams mesh = new DrawParams();
        mesh.columns = _cols;
        mesh.rows = _rows;
        mesh.indexCount = _elementCount;

        float buf[] = new float[_cols*_rows*3];
        for (int i = 0, j=0; i < _cols*_rows; i++) {
            // Java evaluates buf[j] before the j++ on the right, so each line copies vetCoord[j]
            // into buf[j]. The loop copies all 48 floats unchanged.
            buf[j] = vetCoord[j++];
            buf[j] = vetCoord[j++];
            buf[j] = vetCoord[j++];
        }

        mesh.vertices = GlUtils.createFloatBuffer(buf);
        mesh.texCoords = GlUtils.createFloatBuffer(texCoord);
        short[] elements = new short[_elementCount];

        // two triangles for each cell of the grid
        int pos = 0;
        for (int i = 0; i < _rows - 1; i++) {
            for (int j = 0; j < _cols - 1; j++) {
                // For the cell at i = 0, j = 0, this emits the indices 0, 1, 4 and 1, 4, 5.
                int topLeftIndex = (i * _cols + j);
                int topRightIndex = topLeftIndex + 1;
                int bottomLeftIndex = topLeftIndex + _cols;
                int bottomRightIndex = bottomLeftIndex + 1;

                elements[pos++] = (short) topLeftIndex;
                elements[pos++] = (short) topRightIndex;
                elements[pos++] = (short) bottomLeftIndex;
                elements[pos++] = (short) topRightIndex;
                elements[pos++] = (short) bottomLeftIndex;
                elements[pos++] = (short) bottomRightIndex;
            }
        }

        // Direct, native-order buffer with 2 bytes per short. The position is reset to 0 so
        // reading starts at the first index.
        ByteBuffer ebb = ByteBuffer.allocateDirect(elements.length * 2);
        ebb.order(ByteOrder.nativeOrder());
        ShortBuffer elementBuffer = ebb.asShortBuffer();
        elementBuffer.put(elements);
        elementBuffer.position(0);

        mesh.indexBuffer = elementBuffer;
        return mesh;
    }

    // same grid as buildFullMesh, with the axes swapped
    private DrawParams buildMirroredMesh() {
        final float _topLineRatio = 0.58f;
        final float _rightLineRatio = 0.6875f;

        float top = (2f * _topLineRatio) - 1f;
        float right = (2f * _rightLineRatio) - 1f;

        float rightWidthRatio = (1f - _rightLineRatio) / 2f;
        float topHeightRatio = (1f - (1f - _rightLineRatio) / _topLineRatio) / 2f;
        float bottomHeightRatio = (1f - (1f - _rightLineRatio) / (1f - _topLineRatio)) / 2f;

        // Each vertex is its landscape counterpart turned a quarter, with (x, y) becoming (y, -x).
        // For example, (right, -1) becomes (-1, -right).
        float[] vetCoord = new float[] {
                // row 1
                -1f, 1f, 0f, -1f, -right, 0f, -1f, -right, 0f, -1f, -1f, 0f,

                // row 2
                top, 1f, 0f, top, -right, 0f, top, -right, 0f, top, -1f, 0f,
                top, 1f, 0f, top, -right, 0f, top, -right, 0f, top, -1f, 0f,

                // row 3
                1f, 1f, 0f, 1f, -right, 0f, 1f, -right, 0f, 1f, -1f, 0f
        };

        // The texture pairs follow the same turn, with (u, v) becoming (v, 1 - u), so each panel
        // keeps its crop on the rotated layout.
        float[] texCoord = new float[] {
                // row 1
                0f, 1f-rightWidthRatio, 0f, rightWidthRatio, 0f, 1f-topHeightRatio, 0f, topHeightRatio,

                // row 2
                _topLineRatio, 1f-rightWidthRatio, _topLineRatio, rightWidthRatio, 1f, 1f-topHeightRatio, 1f, topHeightRatio,
                _topLineRatio, 1f-rightWidthRatio, _topLineRatio, rightWidthRatio, 0f, 1f-bottomHeightRatio, 0f, bottomHeightRatio,

                // row 3
                1f, 1f-rightWidthRatio, 1f, rightWidthRatio, 1f, 1f-bottomHeightRatio, 1f, bottomHeightRatio
        };

        final int _cols = 4;
        final int _rows = 4;
        final int _elementCount = (_cols-1) * (_rows-1) * 6;

        DrawParams mesh = new DrawParams();
        mesh.columns = _cols;
        mesh.rows = _rows;
        mesh.indexCount = _elementCount;

        float buf[] = new float[_cols*_rows*3];
        for (int i = 0, j=0; i < _cols*_rows; i++) {
            buf[j] = vetCoord[j++];
            buf[j] = vetCoord[j++];
            buf[j] = vetCoord[j++];
        }

        mesh.vertices = GlUtils.createFloatBuffer(buf);
        mesh.texCoords = GlUtils.createFloatBuffer(texCoord);
        short[] elements = new short[_elementCount];

        // two triangles for each cell of the grid
        int pos = 0;
        for (int i = 0; i < _rows - 1; i++) {
            for (int j = 0; j < _cols - 1; j++) {
                int topLeftIndex = (i * _cols + j);
                int topRightIndex = topLeftIndex + 1;
                int bottomLeftIndex = topLeftIndex + _cols;
                int bottomRightIndex = bottomLeftIndex + 1;

                elements[pos++] = (short) topLeftIndex;
                elements[pos++] = (short) topRightIndex;
                elements[pos++] = (short) bottomLeftIndex;
                elements[pos++] = (short) topRightIndex;
                elements[pos++] = (short) bottomLeftIndex;
                elements[pos++] = (short) bottomRightIndex;
            }
        }

        ByteBuffer ebb = ByteBuffer.allocateDirect(elements.length * 2);
        ebb.order(ByteOrder.nativeOrder());
        ShortBuffer elementBuffer = ebb.asShortBuffer();
        elementBuffer.put(elements);
        elementBuffer.position(0);

        mesh.indexBuffer = elementBuffer;
        return mesh;
    }

    @Override
    public void load(boolean isGpuChanged) {
        super.load(isGpuChanged);
        // Built after super.load. draw reads vertices, texCoords, indexCount and indexBuffer from
        // this mesh.
        geometry = buildMesh();
    }

    @Override
    public void draw(float[] matrix, FloatBuffer fbVertex, int offset, int stride,
                     float[] texture,
                     FloatBuffer fbTexture, int offsetTex, int strideTex) {

        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, geometry.vertices, stride,
                texture, geometry.texCoords, offsetTex, strideTex);
        renderer.drawElements(program, geometry.indexCount, geometry.indexBuffer);
    }

}
