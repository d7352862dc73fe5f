/*
 * Draws the frame through a 4x4 grid mesh, ignoring the caller's vertex and texture buffers. The
 * mesh splits the output into one large centered-crop panel and two smaller panels, each showing
 * the frame's full extent along one axis. loadProgram loads the base program and stores the mesh
 * from selectQuad; outside preview it also builds three alternative layouts. draw picks among
 * these by orientation angle. Every layout comes from buildQuad, fed with hand-written grid
 * positions and texture coordinates.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.MeshData;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class RotatingQuadEffect extends Effect
{

	RotatingQuadEffect(GlContext context) {
		super(context, 19, 17, DrawPhase.PRE_DRAW);
	}

	/**
	 * Built only when glHelper.isPreview() is false; otherwise these stay null.
	 */
	private MeshData quadDefault = null;
	private MeshData quadRotated270 = null;
	private MeshData quadRotated180 = null;

    // Builds a 4x4 grid mesh (x, y, z per vertex) with two triangles per cell
    private MeshData buildQuad(float[] verticesFull, float[] texCoordsFull)
    {
    	final int width = 4, height = 4;

        final MeshData mesh = new MeshData();

        // Holds 16 vertices of 3 floats. verticesFull must supply at least 48 floats, copied in
        // order, because each statement reads and writes the same index before incrementing.
        final float[] verticesER = new float[48];
        int index = 0;
        for (int i = 0; i < width; i++)
        {
            for (int j = 0; j < height; j++)
            {
            	verticesER[index] = verticesFull[index++];
            	verticesER[index] = verticesFull[index++];
            	verticesER[index] = verticesFull[index++];
            }
        }

        mesh.vertices = GlUtils.createFloatBuffer(verticesER);

        mesh.texCoords = GlUtils.createFloatBuffer(texCoordsFull);
        
        mesh.columns = width;
        mesh.rows = height;

        // Three cells per direction, each drawn as two triangles of three indices: 3 × 3 × 6 = 54.
        final int numIndices = (width - 1) * (height - 1) * 6;
        mesh.indexCount = numIndices;

        final short[] indexData = new short[numIndices];

        int indexTuple = 0;
        for (int i = 0; i < (width - 1); i++)
        {
            for (int j = 0; j < (height - 1); j++)
            {
                // Vertex k sits at row i, column j with k = i*4 + j, matching the row-by-row order
                // of the input arrays. For example, i = 1, j = 2 gives 6, 7, 10, 11 and the
                // triangles (6, 7, 10) and (7, 10, 11).
                final int i0 = i * height + j;
                final int i1 = i0 + 1;
                final int i2 = i0 + height;
                final int i3 = i2 + 1;

                indexData[indexTuple++] = (short) i0;
                indexData[indexTuple++] = (short) i1;
                indexData[indexTuple++] = (short) i2;

                indexData[indexTuple++] = (short) i1;
                indexData[indexTuple++] = (short) i2;
                indexData[indexTuple++] = (short) i3;
            }
        }

        // Two bytes per short in native byte order; the position is reset after the put so readers
        // start at the first index.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(indexData.length * 2);
        buffer.order(ByteOrder.nativeOrder());
        final ShortBuffer indicesBuf = buffer.asShortBuffer();
        indicesBuf.put(indexData);
        indicesBuf.position(0);
        mesh.indices = indicesBuf;
        return mesh;
    }

    private MeshData selectQuad() {
	    // Preview gets the buildDefaultQuad layout, everything else the buildFlippedQuad layout.
	    if (glHelper.isPreview()) {
	        return buildDefaultQuad();
        }
	    else {
	        return buildFlippedQuad();
        }
    }

	private MeshData buildDefaultQuad() {
		// With these values the grid lines fall at x = 0.375 and y = 0.16, textureEdge is 0.15625,
		// textureEdgeLower about 0.2306 and textureEdgeUpper about 0.128.
		final float zoomScale = 0.6875f;
		final float splitPoint = 0.58f;
		// Inner grid lines in clip space
		final float verticesEdgeX = 2.0f * zoomScale - 1.0f;
		final float verticesEdgeY = 2.0f * splitPoint - 1.0f;
		// Texture insets at the grid edges
		final float textureEdge = (1.0f - zoomScale) / 2.0f;
		final float textureEdgeLower = (1.0f - (1.0f - zoomScale) / splitPoint) / 2.0f;
		final float textureEdgeUpper = (1.0f - (1.0f - zoomScale) / (1.0f - splitPoint)) / 2.0f;

		// Rows run bottom to top. The second and third entries of each row repeat one position, as
		// do the second and third rows. The middle column and middle row of cells therefore have
		// zero area and only the four corner cells show. Distinct texture coordinates on the
		// repeated positions let each corner sample its own region.
		final float[] verticesFull = {
				-1.0f, -1.0f, 0.0f,			verticesEdgeX, -1.0f, 0.0f,			verticesEdgeX, -1.0f, 0.0f,			1.0f, -1.0f, 0.0f,
				-1.0f, verticesEdgeY, 0.0f,	verticesEdgeX, verticesEdgeY, 0.0f,	verticesEdgeX, verticesEdgeY, 0.0f,	1.0f, verticesEdgeY, 0.0f,
				-1.0f, verticesEdgeY, 0.0f,	verticesEdgeX, verticesEdgeY, 0.0f,	verticesEdgeX, verticesEdgeY, 0.0f,	1.0f, verticesEdgeY, 0.0f,
				-1.0f, 1.0f, 0.0f,			verticesEdgeX, 1.0f, 0.0f,			verticesEdgeX, 1.0f, 0.0f,			1.0f, 1.0f, 0.0f
		};

		// The left column, 68.75% of the width, maps u 0.156 to 0.844 over all of v, a centered
		// crop at unchanged scale. The bottom-right cell, 58% tall, maps all of v and u 0.231 to
		// 0.769, so the whole frame height at scale 0.58. The top-right cell does the same at
		// scale 0.42.
		final float[] texCoordsFull = {
				textureEdge, 0.0f,			1.0f - textureEdge, 0.0f,			textureEdgeLower, 0.0f,			1.0f - textureEdgeLower, 0.0f,
				textureEdge, splitPoint,	1.0f - textureEdge, splitPoint,		textureEdgeLower, 1.0f,			1.0f - textureEdgeLower, 1.0f,
				textureEdge, splitPoint,	1.0f - textureEdge, splitPoint,		textureEdgeUpper, 0.0f,			1.0f - textureEdgeUpper, 0.0f,
				textureEdge, 1.0f,			1.0f - textureEdge, 1.0f,			textureEdgeUpper, 1.0f,			1.0f - textureEdgeUpper, 1.0f
		};

		return buildQuad(verticesFull, texCoordsFull);
	}


	private MeshData buildQuadRot180() {
		final float zoomScale = 0.6875f;
		final float splitPoint = 0.58f;
		// Inner grid lines in clip space
		final float verticesEdgeX = 2.0f * zoomScale - 1.0f;
		final float verticesEdgeY = 2.0f * splitPoint - 1.0f;
		// Texture insets at the grid edges
		final float textureEdge = (1.0f - zoomScale) / 2.0f;
		final float textureEdgeLower = (1.0f - (1.0f - zoomScale) / splitPoint) / 2.0f;
		final float textureEdgeUpper = (1.0f - (1.0f - zoomScale) / (1.0f - splitPoint)) / 2.0f;

		// Here rows step along x and columns along y. A band over the bottom 68.75% of the height,
		// up to y = 0.375, shows all of u with the centered v crop. Above it sit two panels, 42%
		// and 58% of the width from the left, each showing all of u.
		final float[] verticesFull = {
				-1.0f, -1.0f, 0.0f,				-1.0f, verticesEdgeX, 0.0f,				-1.0f, verticesEdgeX, 0.0f,				-1.0f, 1.0f, 0.0f,
				-verticesEdgeY, -1.0f, 0.0f,	-verticesEdgeY, verticesEdgeX, 0.0f,	-verticesEdgeY, verticesEdgeX, 0.0f,	-verticesEdgeY, 1.0f, 0.0f,
				-verticesEdgeY, -1.0f, 0.0f,	-verticesEdgeY, verticesEdgeX, 0.0f,	-verticesEdgeY, verticesEdgeX, 0.0f,	-verticesEdgeY, 1.0f, 0.0f,
				1.0f, -1.0f, 0.0f,				1.0f, verticesEdgeX, 0.0f,				1.0f, verticesEdgeX, 0.0f,				1.0f, 1.0f, 0.0f
		};

		final float[] texCoordsFull = {
				0.0f, textureEdge,					0.0f, 1.0f - textureEdge,					0.0f, textureEdgeUpper,		0.0f, 1.0f - textureEdgeUpper,
				1.0f - splitPoint, textureEdge,		1.0f - splitPoint, 1.0f - textureEdge,		1.0f, textureEdgeUpper,		1.0f, 1.0f - textureEdgeUpper,
				1.0f - splitPoint, textureEdge,		1.0f - splitPoint, 1.0f - textureEdge,		0.0f, textureEdgeLower,		0.0f, 1.0f - textureEdgeLower,
				1.0f, textureEdge,					1.0f, 1.0f - textureEdge,					1.0f, textureEdgeLower,		1.0f, 1.0f - textureEdgeLower
		};


		return buildQuad(verticesFull, texCoordsFull);
	}


    private MeshData buildQuadRot270() {
		final float zoomScale = 0.6875f;
		final float splitPoint = 0.58f;
		// Inner grid lines in clip space
		final float verticesEdgeX = 2.0f * zoomScale - 1.0f;
		final float verticesEdgeY = 2.0f * splitPoint - 1.0f;
		// Texture insets at the grid edges
		final float textureEdge = (1.0f - zoomScale) / 2.0f;
		final float textureEdgeLower = (1.0f - (1.0f - zoomScale) / splitPoint) / 2.0f;
		final float textureEdgeUpper = (1.0f - (1.0f - zoomScale) / (1.0f - splitPoint)) / 2.0f;

		// Here columns run from x = 1 to -1, so the 68.75%-wide cropped panel sits on the right.
		// The left strip holds a panel 42% tall at the bottom, up to y = -0.16, and one 58% tall
		// above it; u still rises with screen x.
		final float[] verticesFull = {
				1.0f, -1.0f, 0.0f,				-verticesEdgeX, -1.0f, 0.0f,			-verticesEdgeX, -1.0f, 0.0f,			-1.0f, -1.0f, 0.0f,
				1.0f, -verticesEdgeY, 0.0f,		-verticesEdgeX, -verticesEdgeY, 0.0f,	-verticesEdgeX, -verticesEdgeY, 0.0f,	-1.0f, -verticesEdgeY, 0.0f,
				1.0f, -verticesEdgeY, 0.0f,		-verticesEdgeX, -verticesEdgeY, 0.0f,	-verticesEdgeX, -verticesEdgeY, 0.0f,	-1.0f, -verticesEdgeY, 0.0f,
				1.0f, 1.0f, 0.0f,				-verticesEdgeX, 1.0f, 0.0f,				-verticesEdgeX, 1.0f, 0.0f,				-1.0f, 1.0f, 0.0f
		};

		final float[] texCoordsFull = {
				1.0f - textureEdge, 0.0f,				textureEdge, 0.0f,					1.0f - textureEdgeUpper, 0.0f,		textureEdgeUpper, 0.0f,
				1.0f - textureEdge, 1.0f - splitPoint,	textureEdge, 1.0f - splitPoint,		1.0f - textureEdgeUpper, 1.0f,		textureEdgeUpper, 1.0f,
				1.0f - textureEdge, 1.0f - splitPoint,	textureEdge, 1.0f - splitPoint,		1.0f - textureEdgeLower, 0.0f,		textureEdgeLower, 0.0f,
				1.0f - textureEdge, 1.0f,				textureEdge, 1.0f,					1.0f - textureEdgeLower, 1.0f,		textureEdgeLower, 1.0f
		};

		return buildQuad(verticesFull, texCoordsFull);
	}

	private MeshData buildFlippedQuad() {
		final float zoomScale = 0.6875f;
		final float splitPoint = 0.58f;
		// Inner grid lines in clip space
		final float verticesEdgeX = 2.0f * zoomScale - 1.0f;
		final float verticesEdgeY = 2.0f * splitPoint - 1.0f;
		// Texture insets at the grid edges
		final float textureEdge = (1.0f - zoomScale) / 2.0f;
		final float textureEdgeLower = (1.0f - (1.0f - zoomScale) / splitPoint) / 2.0f;
		final float textureEdgeUpper = (1.0f - (1.0f - zoomScale) / (1.0f - splitPoint)) / 2.0f;

		// The cropped band covers the top 68.75% of the height. Below it sit panels 58% and 42% of
		// the width from the left.
		final float[] verticesFull = {
				-1.0f, 1.0f, 0.0f,			-1.0f, -verticesEdgeX, 0.0f,			-1.0f, -verticesEdgeX, 0.0f,			-1.0f, -1.0f, 0.0f,
				verticesEdgeY, 1.0f, 0.0f,	verticesEdgeY, -verticesEdgeX, 0.0f,	verticesEdgeY, -verticesEdgeX, 0.0f,	verticesEdgeY, -1.0f, 0.0f,
				verticesEdgeY, 1.0f, 0.0f,	verticesEdgeY, -verticesEdgeX, 0.0f,	verticesEdgeY, -verticesEdgeX, 0.0f,	verticesEdgeY, -1.0f, 0.0f,
				1.0f, 1.0f, 0.0f,			1.0f, -verticesEdgeX, 0.0f,				1.0f, -verticesEdgeX, 0.0f,				1.0f, -1.0f, 0.0f
		};

		final float[] texCoordsFull = {
				0.0f, 1.0f - textureEdge,			0.0f, textureEdge,			0.0f, 1.0f - textureEdgeLower,		0.0f, textureEdgeLower,
				splitPoint, 1.0f - textureEdge,		splitPoint, textureEdge,	1.0f, 1.0f - textureEdgeLower,		1.0f, textureEdgeLower,
				splitPoint, 1.0f - textureEdge,		splitPoint, textureEdge,	0.0f, 1.0f - textureEdgeUpper,		0.0f, textureEdgeUpper,
				1.0f, 1.0f - textureEdge,			1.0f, textureEdge,			1.0f, 1.0f - textureEdgeUpper,		1.0f, textureEdgeUpper
		};


        return buildQuad(verticesFull, texCoordsFull);
	}

	@Override
	public void loadProgram(boolean forcedRecompile) {
		super.loadProgram(forcedRecompile);
		final MeshData newQuad = selectQuad();

        this.mesh = newQuad;

		// draw reads the orientation meshes only when isPreview() is false, the same case in which
		// they are built here, so both calls must agree.
		if (!glHelper.isPreview()) {
			this.quadDefault = buildDefaultQuad();
			this.quadRotated270 = buildQuadRot270();
			this.quadRotated180 = buildQuadRot180();
		}
	}

	@Override
	public void draw(float[] transformationMatrix, FloatBuffer mVertices, int verticesOffset, int verticesStride, float[] texCoordsTransform, FloatBuffer mTexCoords, int texCoordsOffset, int texCoordsStride) {
        computeTransform(transformationMatrix);
        final MeshData mesh;
        if (glHelper.isPreview()) {
            mesh = this.mesh;
        } else {
            // Angles are compared exactly, so any other value, such as 0 or 89.5, falls back to
            // the selectQuad mesh, which outside preview is the flipped layout.
            float degrees = orientation.getAngle();
            if (degrees == 90f)
                mesh = quadDefault;
            else if (degrees == 270f)
                mesh = quadRotated270;
            else if (degrees == 180f)
                mesh = quadRotated180;
            else
                mesh = this.mesh;
        }

        // The mesh's own buffers replace the caller's vertices and texture coordinates; only the
        // strides and the texture offset come from the caller.
        glHelper.applyProgram(program, mvpMatrix, mesh.vertices, verticesStride, texCoordsTransform, mesh.texCoords, texCoordsOffset, texCoordsStride);
        glHelper.drawQuad(program, mesh.indices, mesh.indexCount);
	}
}
