// A plain stand-in for jPCT-AE's PolygonManager, keeping state and drawing nothing.
package com.threed.jpct;

/** Reads and changes the triangles of an Object3D's mesh. */
public class PolygonManager {

    private final Object3D object;

    PolygonManager(Object3D object) {
        this.object = object;
    }

    public int getPolygonTexture(int polyId) {
        return object.getMesh().textureIds[polyId];
    }

    /** Sets the triangle's texture id and uvs. */
    public void setPolygonTexture(int polyId, TextureInfo info) {
        Mesh mesh = object.getMesh();
        mesh.textureIds[polyId] = info.textureId;
        System.arraycopy(info.uvs, 0, mesh.uvs, polyId * 6, 6);
    }

    /** Returns the triangle's vertex (0..2) in world space. */
    public SimpleVector getTransformedVertex(int polyId, int vertexNumber) {
        Mesh mesh = object.getMesh();
        return object.toWorld(mesh.vertices[mesh.indices[polyId * 3 + vertexNumber]]);
    }
}
