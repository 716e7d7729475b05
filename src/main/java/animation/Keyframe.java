package animation;

/**
 * One point of a KeyframeAnimation. With interpolation 1 the angle moves linearly towards this
 * keyframe from the previous one; otherwise it jumps here at its time.
 */
public class Keyframe {
	/**
	 * Only the value 1 interpolates; every other value makes the rotation jump.
	 */
	public int interpolation;
	/** Milliseconds from the start of the cycle. */
	public long time;
	/** {angle, axis x, axis y, axis z} */
	public float[] rotation;
}
