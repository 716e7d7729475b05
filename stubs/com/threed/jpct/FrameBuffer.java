// A plain stand-in for jPCT-AE's FrameBuffer, keeping state and drawing nothing.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

/** A frame buffer of a given size; makes no GL calls. */
public class FrameBuffer {

    private final int width;
    private final int height;

    public FrameBuffer(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Does nothing here, unlike jPCT-AE, which clears the buffer to the colour.
     */
    public void clear(RGBColor color) {
    }

    public void display() {
    }

    public void freeMemory() {
    }

    public void dispose() {
    }
}
