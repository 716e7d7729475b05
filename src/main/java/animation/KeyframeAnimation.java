package animation;

import java.util.ArrayList;

/**
 * Keyframes in time order. A cycle lasts until the last keyframe's time, then repeats.
 */
public class KeyframeAnimation {
	private ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();

	public void addKeyframe(Keyframe frame) {
		keyframes.add(frame);
	}

	/**
	 * The rotation {angle, axis x, y, z} at the given time since the start.
	 */
	public float[] getRotation(long time) {
		// Needs at least one keyframe; an empty list throws IndexOutOfBoundsException here.
		Keyframe last = keyframes.get(keyframes.size() - 1);
		// A last time of 0 would mean a modulo by zero, so t is pinned to 0 instead.
		long t = last.time > 0 ? time % last.time : 0;
		Keyframe previous = keyframes.get(0);
		for (Keyframe next : keyframes) {
			if (next.time > t) {
				if (next.interpolation != 1) {
					return previous.rotation;
				}
				// Only the angle is blended, and the axis comes from next. With previous at 0 ms,
				// next at 1000 ms and t at 250, f is 0.25.
				float f = (float) (t - previous.time) / (next.time - previous.time);
				return new float[] {previous.rotation[0] + (next.rotation[0] - previous.rotation[0]) * f,
						next.rotation[1], next.rotation[2], next.rotation[3]};
			}
			previous = next;
		}
		// Reached only when no keyframe lies after t, such as when every time is 0.
		return last.rotation;
	}
}
