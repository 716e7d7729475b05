package com.dradevik.landscape;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.Random;

import animation.SpriteHandle;

/**
 * The walking shared by creepers and endermen. A mob walks at a steady pace along its heading and
 * turns to a new random heading instead of entering a cell that is off the map, marked -1 (water
 * or a tree) or more than one level higher. Cells map to world x and z as in the spawners.
 */
public class Mob {
	/** Cells per millisecond. */
	private static final float SPEED = 0.001f;

	private SpriteHandle sprite;
	private int height;
	private float heading;
	private Random rnd = new Random();

	public Mob(SpriteHandle sprite) {
		this.sprite = sprite;
		// turn() reads the sprite's root, so setRoot must come before constructing a Mob.
		turn();
	}

	/**
	 * The height level of the cell the mob stands on.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void update(long timeElapsed, int[][] heightMap, int mapSize) {
		sprite.update(timeElapsed);
		Object3D root = sprite.getObject();
		SimpleVector position = root.getTranslation();
		// Integer division: mapSize 65 gives -32, so world x = -32 is cell 0.
		float startValue = -(mapSize / 2);
		// Heading 0 walks along +z; at 100 ms a step is 0.1 cells.
		float x = position.x + (float) Math.sin(heading) * SPEED * timeElapsed;
		float z = position.z + (float) Math.cos(heading) * SPEED * timeElapsed;
		// floor, not a cast, so positions below the map give negative cells and are refused.
		int cellX = (int) Math.floor(x - startValue);
		int cellZ = (int) Math.floor(z - startValue);
		// The map is consulted only when the step crosses into another cell.
		if (cellX != (int) Math.floor(position.x - startValue)
				|| cellZ != (int) Math.floor(position.z - startValue)) {
			if (cellX < 0 || cellZ < 0 || cellX >= mapSize || cellZ >= mapSize
					|| heightMap[cellX][cellZ] == -1 || heightMap[cellX][cellZ] > height + 1) {
				turn();
				// No move this update; the new heading is tried on the next one.
				return;
			}
			height = heightMap[cellX][cellZ];
		}
		root.clearTranslation();
		// Height is negated because jPCT's y axis points down.
		root.translate(x, -height, z);
	}

	/**
	 * Picks a new random heading and turns the body to face it.
	 */
	private void turn() {
		// A uniform heading in [0, 2π).
		heading = (float) (rnd.nextFloat() * 2 * Math.PI);
		Object3D root = sprite.getObject();
		root.clearRotation();
		root.rotateY(heading);
	}
}
