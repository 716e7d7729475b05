// A plain stand-in for jPCT-AE's GenericVertexController, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;

/** Gives subclasses vectors to write a mesh's vertices into (destination). */
public class GenericVertexController implements Serializable {

    private Mesh mesh;
    private SimpleVector[] destination;

    /** Called by Mesh.setVertexController. */
    void link(Mesh mesh) {
        this.mesh = mesh;
        destination = new SimpleVector[mesh.vertices.length];
        for (int i = 0; i < destination.length; i++) {
            destination[i] = new SimpleVector(mesh.vertices[i]);
        }
    }

    public SimpleVector[] getDestinationMesh() {
        return destination;
    }

    /** Copies the destination vertices into the linked mesh. */
    public void updateMesh() {
        mesh.applyVertexController();
    }
}
