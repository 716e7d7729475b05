/*
 * A Mob with nothing of its own; it walks as Mob does.
 */
package com.dradevik.landscape;

import animation.SpriteHandle;

public class Creeper extends Mob {
	public Creeper(SpriteHandle sprite) {
		super(sprite);
	}
}
