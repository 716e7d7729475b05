// A plain stand-in for jPCT-AE's Matrix, keeping state and drawing nothing.
package com.threed.jpct;

import java.io.Serializable;

/** A 4x4 float matrix for row vectors (translation in the bottom row), identity when new. */
public class Matrix implements Serializable {

    private final float[] m = new float[16];

    public Matrix() {
        setIdentity();
    }

    public float get(int row, int col) {
        return m[row * 4 + col];
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1 : 0;
        }
    }

    /** Copies the values of src into this matrix. */
    void copyFrom(Matrix src) {
        System.arraycopy(src.m, 0, m, 0, 16);
    }

    public void rotateX(float angle) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        mul(new float[] {1, 0, 0, 0, 0, c, s, 0, 0, -s, c, 0, 0, 0, 0, 1});
    }

    public void rotateY(float angle) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        mul(new float[] {c, 0, -s, 0, 0, 1, 0, 0, s, 0, c, 0, 0, 0, 0, 1});
    }

    /** Multiplies this matrix by a rotation of angle about the (normalized) axis. */
    public void rotateAxis(SimpleVector axis, float angle) {
        float len = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        float x = axis.x / len;
        float y = axis.y / len;
        float z = axis.z / len;
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float t = 1 - c;
        mul(new float[] {
            c + t * x * x, t * x * y + s * z, t * x * z - s * y, 0,
            t * x * y - s * z, c + t * y * y, t * y * z + s * x, 0,
            t * x * z + s * y, t * y * z - s * x, c + t * z * z, 0,
            0, 0, 0, 1});
    }

    /** Sets this matrix to this * b. */
    private void mul(float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += m[i * 4 + k] * b[k * 4 + j];
                }
                r[i * 4 + j] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** Writes the inverse of this matrix into target (new when null) and returns it. */
    public Matrix invert(Matrix target) {
        if (target == null) {
            target = new Matrix();
        }
        double[][] a = new double[4][8];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                a[i][j] = m[i * 4 + j];
            }
            a[i][i + 4] = 1;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            double p = a[col][col];
            for (int j = 0; j < 8; j++) {
                a[col][j] /= p;
            }
            for (int row = 0; row < 4; row++) {
                double f = a[row][col];
                if (row != col && f != 0) {
                    for (int j = 0; j < 8; j++) {
                        a[row][j] -= f * a[col][j];
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                target.m[i * 4 + j] = (float) a[i][j + 4];
            }
        }
        return target;
    }
}
