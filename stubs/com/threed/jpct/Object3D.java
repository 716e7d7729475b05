// A plain stand-in for jPCT-AE's Object3D, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A mesh with a rotation about a pivot, a scale, a translation and an optional parent. */
public class Object3D implements Serializable {

    public static final int LIGHTING_ALL_ENABLED = 0;
    public static final int LIGHTING_NO_LIGHTS = 1;
    public static final int TRANSPARENCY_MODE_DEFAULT = 0;
    public static final int TRANSPARENCY_MODE_ADD = 1;

    private Mesh mesh;
    private final Matrix rotation = new Matrix();
    private final SimpleVector translation = new SimpleVector();
    private final SimpleVector pivot = new SimpleVector();
    private float scale = 1;
    private Object3D parent;
    private final List<Object3D> children = new ArrayList<>();
    private int transparency = -1;
    private int transparencyMode = TRANSPARENCY_MODE_DEFAULT;
    private int lighting = LIGHTING_ALL_ENABLED;
    private boolean billboarding;
    private boolean culling = true;
    private Object userObject;
    private boolean visibility = true;

    /** An object with an empty mesh. */
    public Object3D(int maxTriangles) {
        // maxTriangles is ignored and the mesh grows without limit. In jPCT-AE it fixes how many
        // triangles the object can hold.
        mesh = new Mesh();
    }

    /** An object whose mesh is copied from the arrays: 3 floats a vertex, 2 uvs a vertex, 3 indices a triangle. */
    public Object3D(float[] coordinates, float[] uvs, int[] indices, int textureId) {
        mesh = new Mesh(coordinates, uvs, indices, textureId);
    }

    /** Adds a triangle and returns its polygon id; equal positions share one vertex. */
    public int addTriangle(SimpleVector vert1, float u1, float v1, SimpleVector vert2, float u2, float v2,
            SimpleVector vert3, float u3, float v3, int textureId) {
        return mesh.addTriangle(new SimpleVector[] {vert1, vert2, vert3},
                new float[] {u1, v1, u2, v2, u3, v3}, textureId);
    }

    /** A new object sharing the mesh, with copies of the transforms and flags and no children. */
    public Object3D cloneObject() {
        Object3D o = new Object3D(0);
        o.mesh = mesh;
        o.rotation.copyFrom(rotation);
        o.translation.set(translation);
        o.pivot.set(pivot);
        o.scale = scale;
        o.transparency = transparency;
        o.transparencyMode = transparencyMode;
        o.lighting = lighting;
        o.billboarding = billboarding;
        o.culling = culling;
        o.visibility = visibility;
        return o;
    }

    /** Nothing to prepare in this stand-in. */
    public void build() {
    }

    public Mesh getMesh() {
        return mesh;
    }

    public PolygonManager getPolygonManager() {
        return new PolygonManager(this);
    }

    /** Returns v moved from object space into world space. */
    SimpleVector toWorld(SimpleVector v) {
        SimpleVector w = new SimpleVector(v.x - pivot.x, v.y - pivot.y, v.z - pivot.z);
        w.matMul(rotation);
        w.set(w.x * scale + pivot.x + translation.x, w.y * scale + pivot.y + translation.y,
                w.z * scale + pivot.z + translation.z);
        return parent == null ? w : parent.toWorld(w);
    }

    public void translate(float x, float y, float z) {
        translation.add(new SimpleVector(x, y, z));
    }

    public void translate(SimpleVector v) {
        translation.add(v);
    }

    public void clearTranslation() {
        translation.set(0, 0, 0);
    }

    public SimpleVector getTranslation() {
        return new SimpleVector(translation);
    }

    public void rotateX(float angle) {
        rotation.rotateX(angle);
    }

    public void rotateY(float angle) {
        rotation.rotateY(angle);
    }

    public void rotateAxis(SimpleVector axis, float angle) {
        rotation.rotateAxis(axis, angle);
    }

    public void clearRotation() {
        rotation.setIdentity();
    }

    public Matrix getRotationMatrix() {
        return rotation;
    }

    public void setRotationPivot(SimpleVector pivot) {
        this.pivot.set(pivot);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void addChild(Object3D child) {
        children.add(child);
        child.parent = this;
    }

    public boolean hasChild(Object3D child) {
        return children.contains(child);
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public void setTransparencyMode(int mode) {
        transparencyMode = mode;
    }

    public void setLighting(int mode) {
        lighting = mode;
    }

    public void setBillboarding(boolean billboarding) {
        this.billboarding = billboarding;
    }

    public void setCulling(boolean culling) {
        this.culling = culling;
    }

    public void setUserObject(Object object) {
        userObject = object;
    }

    public boolean getVisibility() {
        return visibility;
    }
}
