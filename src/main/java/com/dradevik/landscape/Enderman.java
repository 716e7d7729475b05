/*
 * A Mob with nothing of its own; it walks as Mob does.
 */
package com.dradevik.landscape;

import animation.SpriteHandle;

public class Enderman extends Mob {
	public Enderman(SpriteHandle sprite) {
		super(sprite);
	}
}
