package com.dradevik.landscape;

import android.os.SystemClock;

import java.util.Random;

public class TerrainGenerator {
    private float minValue = 0.3f;
    private float roughness;
public void setRoughness(float r) {
        roughness = r;
    }
    private int randomPasses;
    
    public void setRandomPasses(int i) {
        randomPasses = i;
    }

    /**
     * The array must be square. A side of 2^n+1 fills evenly; for 33, size runs 32, 16, 8, 4, 2,
     * which is 5 passes.
     */
    public void generate(float[][] data) {
        // Determine the initial patch size given the size of data .
        int size = (data.length - 1), half = 0, x, y, pass;
        int limit = data.length - 1;

        // For example, roughness 1 gives scale 0.5, so amplitude goes 1, 0.5, 0.25 across the
        // passes.
        float scale = (float) Math.pow( 2.0, -roughness);

        // Initialize amplitude.
        float amplitude = 1.0f;

        // Seed the random number generator.
        Random rng = new Random( SystemClock.elapsedRealtime() );

        for ( pass = 0, half = size>>1; size >= 2; pass++, size>>=1, half=size>>1 ) {
            for ( x = 0; x < limit; x += size ) {
                for ( y = 0; y < limit; y += size ) {
                    // The first randomPasses passes ignore the corners and write plain values in
                    // [0,1).
                    if ( pass < randomPasses ) {
                     // Choose random values for the midpoints.
                     data[y+half][x + half] = rng.nextFloat();
                     data[y+half][x] = rng.nextFloat();
                     data[y][x+half] = rng.nextFloat();
                     data[y+half][x+size] = rng.nextFloat();
                     data[y+size][x+half] = rng.nextFloat();
                    } else {
                        // Calculate the average of corners and add a random
                     // amount.
                     data[y+half][x+half] = ( data[y][x] + data[y+size][x] +
                      data[y][x+size] + data[y+size][x+size] ) * 0.25f +
                      rng.nextFloat() * amplitude;
                    
                     // Find the four "average positions".
                     data[y+half][x] = ( data[y][x] + data[y+size][x] ) * 0.50f +
                      rng.nextFloat() * amplitude;
                    
                     // Edge midpoints are shared with the next square, so a later square
                     // overwrites the earlier value.
                     data[y][x+half] = ( data[y][x] + data[y][x+size] ) * 0.50f +
                      rng.nextFloat() * amplitude;
                    
                     data[y+half][x+size] = ( data[y][x+size] + data[y+size][x+size] ) * 0.50f +
                      rng.nextFloat() * amplitude;
                    
                     data[y+size][x+half] = ( data[y+size][x] + data[y+size][x+size] ) * 0.50f +
                      rng.nextFloat() * amplitude;
                    }
                }
            }

            // Reduce amplitude by the roughness scale.
            amplitude *= scale;
        }
        // Clamp values to the minimum.
        for ( x = 0; x <= limit; x += size ) {
            // After the loop, size is 1 for arrays of side 3 or more, so every cell is clamped.
            for ( y = 0; y <= limit; y += size ) {
                rng.nextFloat();
                if ( data[y][x] <= minValue) data[y][x] = minValue;
            } // y
        } // x
    }

public void setMinValue(float minValue) {
        this.minValue = minValue;
    }
}
