// A plain stand-in for jPCT-AE's World, keeping state and drawing nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Objects, lights, a camera, ambient light and fog; the object list may be read from another thread. */
public class World {

    public static final int FOGGING_DISABLED = 0;
    public static final int FOGGING_ENABLED = 1;

    private final List<Object3D> objects = Collections.synchronizedList(new ArrayList<>());
    final List<Light> lights = Collections.synchronizedList(new ArrayList<>());
    private Camera camera = new Camera();
    private final int[] ambient = new int[3];
    private int fogging = FOGGING_DISABLED;
    private final float[] fogParameters = new float[5];

    /** Adds the object and returns its index. */
    public int addObject(Object3D object) {
        synchronized (objects) {
            objects.add(object);
            return objects.size() - 1;
        }
    }

    public void removeObject(Object3D object) {
        objects.remove(object);
    }

    /** Removes all objects and lights. */
    public void removeAll() {
        objects.clear();
        lights.clear();
    }

    public int getSize() {
        return objects.size();
    }

    /** Returns an enumeration over a copy of the object list. */
    public Enumeration<Object3D> getObjects() {
        synchronized (objects) {
            return Collections.enumeration(new ArrayList<>(objects));
        }
    }

    public void setAmbientLight(int r, int g, int b) {
        ambient[0] = r;
        ambient[1] = g;
        ambient[2] = b;
    }

    public int[] getAmbientLight() {
        return ambient.clone();
    }

    public void setFogging(int mode) {
        fogging = mode;
    }

    public void setFogParameters(float start, float distance, float r, float g, float b) {
        fogParameters[0] = start;
        fogParameters[1] = distance;
        fogParameters[2] = r;
        fogParameters[3] = g;
        fogParameters[4] = b;
    }

    /** The world's camera becomes cam. */
    public void setCameraTo(Camera cam) {
        camera = cam;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Empty in this stub, as is draw, unlike jPCT-AE, whose World transforms and lights the scene
     * here and draws it into the buffer.
     */
    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
    }
}
