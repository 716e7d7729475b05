// A plain stand-in for jPCT-AE's SimpleVector, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;

/** A 3D vector of floats. */
public class SimpleVector implements Serializable {

    public float x;
    public float y;
    public float z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        set(x, y, z);
    }

    public SimpleVector(SimpleVector v) {
        set(v);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        set(v.x, v.y, v.z);
    }

    /** Adds v to this vector in place. */
    public void add(SimpleVector v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    /** Multiplies this row vector (x, y, z, 1) by the matrix in place. */
    public void matMul(Matrix m) {
        float nx = x * m.get(0, 0) + y * m.get(1, 0) + z * m.get(2, 0) + m.get(3, 0);
        float ny = x * m.get(0, 1) + y * m.get(1, 1) + z * m.get(2, 1) + m.get(3, 1);
        float nz = x * m.get(0, 2) + y * m.get(1, 2) + z * m.get(2, 2) + m.get(3, 2);
        set(nx, ny, nz);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
