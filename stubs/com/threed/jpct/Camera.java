// A plain stand-in for jPCT-AE's Camera, keeping state and drawing nothing.
package com.threed.jpct;

/**
 * A position and a "back" matrix that turns world directions into camera space; the camera looks
 * along +z of camera space and y points down.
 */
public class Camera {

    private final SimpleVector position = new SimpleVector();
    private final Matrix back = new Matrix();
    private float fov = 1.25f;
    private float fovMin = 0.5f;
    private float fovMax = 1.5f;

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    public SimpleVector getPosition() {
        return new SimpleVector(position);
    }

    public SimpleVector getPosition(SimpleVector toFill) {
        toFill.set(position);
        return toFill;
    }

    /** Returns the camera's own matrix, not a copy. */
    public Matrix getBack() {
        return back;
    }

    public void setBack(Matrix mat) {
        back.copyFrom(mat);
    }

    /** Sets the field of view, kept within the limits. */
    public void setFOV(float fov) {
        this.fov = Math.max(fovMin, Math.min(fovMax, fov));
    }

    public float getFOV() {
        return fov;
    }

    public void setFOVLimits(float min, float max) {
        fovMin = min;
        fovMax = max;
    }

    /** Returns the world direction the camera looks along. */
    public SimpleVector getDirection() {
        SimpleVector dir = new SimpleVector(0, 0, 1);
        dir.matMul(back.invert(null));
        return dir;
    }
}
