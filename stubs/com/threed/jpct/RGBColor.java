// A plain stand-in for jPCT-AE's RGBColor, keeping state and drawing nothing.
package com.threed.jpct;

/** A colour with 0..255 components. */
public class RGBColor {

    private int r;
    private int g;
    private int b;
    private int a;

    public RGBColor(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public RGBColor(int r, int g, int b, int a) {
        setTo(r, g, b, a);
    }

    public void setTo(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int getRed() {
        return r;
    }

    public int getGreen() {
        return g;
    }

    public int getBlue() {
        return b;
    }

}
