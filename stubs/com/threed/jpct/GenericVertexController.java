// A plain stand-in for jPCT-AE's GenericVertexController, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;

/** Gives subclasses a copy of a mesh's vertices (source) and vectors to write back (destination). */
public class GenericVertexController implements Serializable {

    private Mesh mesh;
    private SimpleVector[] source;
    private SimpleVector[] destination;

    /** Called by Mesh.setVertexController. */
    void link(Mesh mesh) {
        this.mesh = mesh;
        source = new SimpleVector[mesh.vertices.length];
        destination = new SimpleVector[mesh.vertices.length];
        for (int i = 0; i < source.length; i++) {
            source[i] = new SimpleVector(mesh.vertices[i]);
            destination[i] = new SimpleVector(mesh.vertices[i]);
        }
    }

    public SimpleVector[] getSourceMesh() {
        return source;
    }

    public SimpleVector[] getDestinationMesh() {
        return destination;
    }

    /** Copies the destination vertices into the linked mesh. */
    public void updateMesh() {
        mesh.applyVertexController();
    }
}
