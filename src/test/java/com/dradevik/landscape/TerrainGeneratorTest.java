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
        boolean lastRowOrColumnBelowMinimum = false;
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 33; x++) {
                float v = data[y][x];
                // All but the last row and column are clamped to the minimum.
                float min = x < 32 && y < 32 ? 0.5f : 0;
                assertTrue(y + "," + x, x % 32 + y % 32 == 0 ? v == 7 : v >= min && v < 1);
                lastRowOrColumnBelowMinimum |= v < 0.5f;
            }
        }
        assertTrue(lastRowOrColumnBelowMinimum);
        gen.setRandomPasses(0);
        gen.setRoughness(0);
        data = new float[33][33];
        data[0][0] = data[0][32] = data[32][0] = data[32][32] = 5;
        gen.generate(data);
        assertTrue(data[16][16] >= 5);
        assertTrue(data[8][8] >= 5);
    }
}
