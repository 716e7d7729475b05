// A plain stand-in for jPCT-AE's TextureInfo, keeping state and drawing nothing.
package com.threed.jpct;

/** A texture id with the uvs of a triangle's three corners. */
public class TextureInfo {

    final int textureId;
    final float[] uvs;

    public TextureInfo(int textureId, float u0, float v0, float u1, float v1, float u2, float v2) {
        this.textureId = textureId;
        this.uvs = new float[] {u0, v0, u1, v1, u2, v2};
    }
}
