// A plain stand-in for jPCT-AE's Light, keeping state and drawing nothing.
package com.threed.jpct;

/** A light in a world. */
public class Light {

    private final SimpleVector intensity = new SimpleVector();
    private final SimpleVector position = new SimpleVector();

    /** Creates the light and adds it to the world's lights. */
    public Light(World world) {
        world.lights.add(this);
    }

    public void setIntensity(float r, float g, float b) {
        intensity.set(r, g, b);
    }

    public void setPosition(SimpleVector pos) {
        position.set(pos);
    }
}
