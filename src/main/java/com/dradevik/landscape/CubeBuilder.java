package com.dradevik.landscape;

/**
 * Appends boxes to shared vertex, index and uv arrays. Faces, corners and winding follow the
 * hand-written trunk in LandscapeModels: 4 corners of 3 floats a face, triangles (0,3,2) and
 * (0,1,3) a face, 6 faces. The offsets run on across calls until reset().
 */
public class CubeBuilder {
	private int vertexPos;
	private int indexPos;
	private int uvPos;

	/**
	 * A 1x1x1 block with its corner at (x, y, z). Each face's uvs cover the whole texture.
	 */
	public void addBlock(float x, float y, float z, float[] vertices, int[] indices, float[] uvs) {
		addBox(1, 1, 1, x, y, z, vertices, indices, uvs);
	}

	/**
	 * A w x h x d box with its corner at (x*w, y*h, z*d). It reaches down to y*h + h, since jPCT's
	 * y axis points down.
	 */
	public void addBox(float w, float h, float d, float x, float y, float z, float[] vertices,
			int[] indices, float[] uvs) {
		// Position is scaled by the box size: x = 2 with w = 0.5 gives x0 = 1 and x1 = 1.5.
		float x0 = x * w, x1 = x0 + w;
		float top = y * h, bottom = top + h;
		float z0 = z * d, z1 = z0 + d;
		// 24 corners of 3 floats, one row of 4 corners per face.
		float[] corners = {
				x0, bottom, z0, x1, bottom, z0, x0, top, z0, x1, top, z0,
				x1, bottom, z0, x1, bottom, z1, x1, top, z0, x1, top, z1,
				x1, bottom, z1, x0, bottom, z1, x1, top, z1, x0, top, z1,
				x0, bottom, z1, x0, bottom, z0, x0, top, z1, x0, top, z0,
				x0, top, z0, x1, top, z0, x0, top, z1, x1, top, z1,
				x0, bottom, z1, x1, bottom, z1, x0, bottom, z0, x1, bottom, z0
		};
		// Each box writes 72 vertex floats, 36 indices and 48 uv floats, and the arrays must have
		// room for them past the current offsets.
		for (int face = 0; face < 6; face++) {
			// The index of the face's first vertex, at 3 floats a vertex: after 12 floats, k is 4.
			int k = vertexPos / 3;
			System.arraycopy(corners, face * 12, vertices, vertexPos, 12);
			vertexPos += 12;
			indices[indexPos++] = k + 0;
			indices[indexPos++] = k + 3;
			indices[indexPos++] = k + 2;
			indices[indexPos++] = k + 0;
			indices[indexPos++] = k + 1;
			indices[indexPos++] = k + 3;
			// Every face gets the same four uv pairs.
			System.arraycopy(FACE_UVS, 0, uvs, uvPos, 8);
			uvPos += 8;
		}
	}

	public void reset() {
		vertexPos = 0;
		indexPos = 0;
		uvPos = 0;
	}

	private static final float[] FACE_UVS = {0, 1, 1, 1, 0, 0, 1, 0};
}
