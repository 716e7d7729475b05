package com.dradevik.landscape;

public class GameSettings {
    /**
     * Public final arrays: the references are fixed, but the entries can still be written.
     */
    public static final int[] PATCH_SIZES = {33, 49, 65};
    public static final float[] AMPLITUDES = {10.0f, 20.0f, 30.0f};
    public static final float[] PERSISTENCE_VALUES = {0.85f, 0.9f, 0.95f, 0.99f};
    public static final int[] SAMPLE_COUNTS = {5, 10, 20, 50};
    public static final int[] FRAME_DELAYS = {0, 1, 5, 10, 20, 40};
    public static final float[] NOISE_SCALES = {0.0f, 0.0002f, 0.0003f, 0.0004f};
    public static final int[] LEVEL_COUNTS = {1, 2, 5, 10, 15};
}
