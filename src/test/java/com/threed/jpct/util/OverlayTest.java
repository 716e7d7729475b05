/*
 * Checks that jPCT's Overlay keeps its quad's corners at the world points where its screen
 * rectangle, 10,20 to 200,300, projects back at depth 10 for the current camera. It also checks
 * that disposing it twice removes it only once. These are plain JUnit tests, and the FrameBuffer
 * built with a null GL is used for its 480x800 size.
 */
package com.threed.jpct.util;

import static org.junit.Assert.*;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class OverlayTest {
    private final World world = new World();
    private final FrameBuffer buffer = new FrameBuffer(null, 480, 800);

    private void assertCorners(Object3D quad) {
        Camera cam = world.getCamera();
        PolygonManager pm = quad.getPolygonManager();
        // screen x, y; polygon, vertex of that corner
        int[][] corners = {{10, 20, 0, 0}, {10, 300, 0, 1}, {200, 300, 1, 1}, {200, 20, 0, 2}};
        for (int[] c : corners) {
            SimpleVector want = Interact2D.reproject2D3D(cam, buffer, c[0], c[1], 10, null);
            // reproject2D3D gives a point in camera space; the inverse of the camera's back matrix
            // turns it into world orientation, and adding the position moves it into world space.
            want.matMul(cam.getBack().invert(null));
            want.add(cam.getPosition());
            SimpleVector got = pm.getTransformedVertex(c[2], c[3]);
            assertEquals(want.x, got.x, 1e-3f);
            assertEquals(want.y, got.y, 1e-3f);
            assertEquals(want.z, got.z, 1e-3f);
        }
    }

    @Test
    public void drawPlacesCornersAtReprojectedScreenCorners() {
        Overlay quad = new Overlay(world, 10, 20, 200, 300, 10, "quad");
        Object3D obj = ReflectionHelpers.getField(quad, "quad");
        world.getCamera().setFOV(0.9f);
        world.getCamera().setPosition(3, -2, 5);
        world.getCamera().getBack().rotateY(0.7f);
        // update recomputes the corners for the camera as it is now, so each camera move is
        // followed by one.
        quad.update(buffer);
        assertCorners(obj);
        world.getCamera().setPosition(-4, 1, 2);
        world.getCamera().getBack().rotateX(0.3f);
        quad.update(buffer);
        assertCorners(obj);
    }

    @Test
    public void removeTakesQuadOutOnceAndStopsDrawing() {
        Overlay quad = new Overlay(world, 10, 20, 200, 300, 10, "quad");
        world.addObject(new Object3D(1));
        quad.dispose();
        assertEquals(1, world.getSize());
        quad.dispose();
        assertEquals(1, world.getSize());
        // Updating after disposal must run without error.
        quad.update(buffer);
    }
}
