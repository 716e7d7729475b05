/*
 * Checks TerrainGenerator on 33x33 grids: random passes rewrite every cell but the four corners,
 * and with no random passes or roughness the inner cells are built from the corner values.
 */
package com.dradevik.landscape;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerrainGeneratorTest {

    private static float[][] filled(float value) {
        float[][] data = new float[33][33];
        for (float[] row : data) {
            Arrays.fill(row, value);
        }
        return data;
    }

    @Test
    public void randomPassesIgnoreCornersOthersBuildOnThem() {
        TerrainGenerator gen = new TerrainGenerator();
        gen.setMinValue(0.5f);
        gen.setRandomPasses(5);
        float[][] data = filled(7);
        gen.generate(data);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 33; x++) {
                float v = data[y][x];
                // Every cell, the last row and column too, is clamped to the minimum.
                assertTrue(y + "," + x, x % 32 + y % 32 == 0 ? v == 7 : v >= 0.5f && v < 1);
            }
        }
        gen.setRandomPasses(0);
        gen.setRoughness(0);
        data = new float[33][33];
        data[0][0] = data[0][32] = data[32][0] = data[32][32] = 5;
        gen.generate(data);
        // With every corner at 5 and no roughness, the centre and the quarter point come out at
        // least 5.
        assertTrue(data[16][16] >= 5);
        assertTrue(data[8][8] >= 5);
    }
}
