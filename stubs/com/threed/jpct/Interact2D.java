// A plain stand-in for jPCT-AE's Interact2D, keeping state and drawing nothing.
package com.threed.jpct;

/** Screen to camera space reprojection. */
public class Interact2D {

    private Interact2D() {
    }

    /**
     * Reprojects screen pixel (x, y) to the point at depth z in camera space (relative to the
     * camera, not rotated into the world); fills toFill (new when null) and returns it.
     */
    public static SimpleVector reproject2D3D(Camera cam, FrameBuffer buffer, int x, int y, float z,
            SimpleVector toFill) {
        if (toFill == null) {
            toFill = new SimpleVector();
        }
        float w = buffer.getWidth();
        float h = buffer.getHeight();
        float f = z * cam.getFOV() / w;
        toFill.set((x - w / 2) * f, (y - h / 2) * f, z);
        return toFill;
    }
}
