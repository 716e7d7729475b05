/*
 * Fixed choice tables, one array per option: map size, terrain height, smoothness, tree count, mob
 * count, camera speed and day length.
 */
package com.dradevik.landscape;

public class GameSettings {
    public static final int[] MAP_SIZES = {33, 49, 65};
    public static final float[] TERRAIN_HEIGHTS = {10.0f, 20.0f, 30.0f};
    public static final float[] SMOOTHNESS_LEVELS = {0.85f, 0.9f, 0.95f, 0.99f};
    public static final int[] TREE_COUNTS = {5, 10, 20, 50};
    public static final int[] MOB_COUNTS = {0, 1, 5, 10, 20, 40};
    public static final float[] CAMERA_SPEEDS = {0.0f, 0.0002f, 0.0003f, 0.0004f};
    public static final int[] DAY_LENGTHS = {1, 2, 5, 10, 15};
}
