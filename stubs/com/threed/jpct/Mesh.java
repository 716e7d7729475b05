// A plain stand-in for jPCT-AE's Mesh, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;
import java.util.Arrays;

/** Unique vertices, three indices, six uvs and a texture id per triangle. */
public class Mesh implements Serializable {

    SimpleVector[] vertices = new SimpleVector[0];
    int[] indices = new int[0];
    float[] uvs = new float[0];
    int[] textureIds = new int[0];
    private GenericVertexController controller;

    Mesh() {
    }

    /** Copies 3 floats a vertex, 2 uv floats a vertex and 3 indices a triangle. */
    Mesh(float[] coordinates, float[] vertexUvs, int[] triangleIndices, int textureId) {
        vertices = new SimpleVector[coordinates.length / 3];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new SimpleVector(coordinates[i * 3], coordinates[i * 3 + 1], coordinates[i * 3 + 2]);
        }
        indices = triangleIndices.clone();
        uvs = new float[indices.length * 2];
        for (int i = 0; i < indices.length; i++) {
            uvs[i * 2] = vertexUvs[indices[i] * 2];
            uvs[i * 2 + 1] = vertexUvs[indices[i] * 2 + 1];
        }
        textureIds = new int[indices.length / 3];
        Arrays.fill(textureIds, textureId);
    }

    /** Adds a triangle, sharing vertices with equal positions, and returns its id. */
    int addTriangle(SimpleVector[] corners, float[] cornerUvs, int textureId) {
        int poly = textureIds.length;
        indices = Arrays.copyOf(indices, indices.length + 3);
        for (int i = 0; i < 3; i++) {
            indices[poly * 3 + i] = vertexIndex(corners[i]);
        }
        uvs = Arrays.copyOf(uvs, uvs.length + 6);
        System.arraycopy(cornerUvs, 0, uvs, poly * 6, 6);
        textureIds = Arrays.copyOf(textureIds, poly + 1);
        textureIds[poly] = textureId;
        return poly;
    }

    private int vertexIndex(SimpleVector v) {
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].x == v.x && vertices[i].y == v.y && vertices[i].z == v.z) {
                return i;
            }
        }
        vertices = Arrays.copyOf(vertices, vertices.length + 1);
        vertices[vertices.length - 1] = new SimpleVector(v);
        return vertices.length - 1;
    }

    public int getTriangleCount() {
        return textureIds.length;
    }

    /** Links the controller to this mesh. */
    public void setVertexController(GenericVertexController controller, boolean modify) {
        this.controller = controller;
        controller.link(this);
    }

    /** Copies the controller's destination vertices into this mesh's vertices. */
    public void applyVertexController() {
        SimpleVector[] dest = controller.getDestinationMesh();
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].set(dest[i]);
        }
    }
}
