// A plain stand-in for jPCT-AE's Texture, keeping state and drawing nothing.
package com.threed.jpct;

import android.graphics.Bitmap;

/** A texture; only its size and filtering flag are kept. */
public class Texture {

    private final int width;
    private final int height;
    private boolean filtering = true;

    public Texture(Bitmap bitmap, boolean useAlpha) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
