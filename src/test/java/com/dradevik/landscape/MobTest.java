/*
 * Tests mob movement on a tiny hand-made height map and the keyframe animation of a creeper's
 * limbs, reading the sprite's private animators by reflection. Each test builds a fresh creeper
 * sprite in a new World through LandscapeModels.
 */
package com.dradevik.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import animation.SpriteHandle;

@RunWith(RobolectricTestRunner.class)
public class MobTest {

    private static SpriteHandle creeper() {
        // Clears textures an earlier test left in the shared TextureManager singleton before the
        // models load theirs again.
        TextureManager.getInstance().flush();
        return new LandscapeModels(RuntimeEnvironment.getApplication()).createCreeper(new World());
    }

    @Test
    public void mobsKeepOffWaterTreesCliffsAndTheMapEdge() {
        // A 3x3 map (cells -1..2 in world x and z): the mob starts on the centre at height 3; only
        // the cell east of it, one level higher, is open. West is two levels higher; the rest is -1.
        int[][] heights = {{-1, 5, -1}, {-1, 3, -1}, {-1, 4, -1}};
        SpriteHandle sprite = creeper();
        Creeper creeper = new Creeper(sprite);
        creeper.setHeight(3);
        // Places the sprite at height 3; a mob's y is the negated height of its cell, as the loop
        // checks.
        sprite.getObject().translate(0, -3, 0);
        Set<String> visited = new HashSet<>();
        // 3000 updates of 100 ms each give the mob time to wander, and every step is checked.
        for (int i = 0; i < 3000; i++) {
            creeper.update(100, heights, 3);
            SimpleVector at = sprite.getObject().getTranslation();
            // Adding half the map width (3 / 2 = 1) turns world -1..2 into indices 0..2: x = -0.5
            // lands in cell 0.
            int x = (int) Math.floor(at.x + 1);
            int z = (int) Math.floor(at.z + 1);
            assertEquals(1, z);
            assertTrue(x == 1 || x == 2);
            assertEquals(-heights[x][z], at.y, 0);
            visited.add(x + "," + z);
        }
        assertEquals("it climbed one level and came back", 2, visited.size());
    }

    @Test
    public void limbsSwingLinearlyThroughTheKeyframesAndRepeat() {
        SpriteHandle sprite = creeper();
        List<?> animators = ReflectionHelpers.getField(sprite, "animators");
        Object3D arm = ReflectionHelpers.getField(animators.get(0), "object");
        // The first arm: rest at 0, -0.35 at 250 ms, +0.35 at 750 ms, rest at 1000 ms.
        float[][] expected = {{125, -0.175f}, {375, 0}, {375, 0.175f}, {250, -0.175f}};
        // Each step is {ms to advance, expected angle}. The totals 125, 500, 875 and 1125 ms sit
        // halfway between keyframes, so linear blending gives -0.175, 0 and +0.175, and 1125 wraps
        // to 125 to give -0.175 again.
        for (float[] step : expected) {
            sprite.update((long) step[0]);
            // A fresh object rotated about x from identity gives the reference matrix to compare
            // the arm against.
            Object3D turned = new Object3D(1);
            turned.rotateAxis(new SimpleVector(1, 0, 0), step[1]);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    assertEquals(turned.getRotationMatrix().get(row, col), arm.getRotationMatrix().get(row, col), 1e-5);
                }
            }
        }
    }
}
