package animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;

/**
 * Turns one object about its rotation pivot as its animations say.
 */
public class ObjectAnimator {
	private Object3D object;
	private ArrayList<KeyframeAnimation> animations = new ArrayList<KeyframeAnimation>();
	private long elapsed;

	public ObjectAnimator(Object3D object) {
		this.object = object;
	}

	public void addAnimation(KeyframeAnimation animation) {
		animations.add(animation);
	}

	/**
	 * Moves the animations on by the given milliseconds and sets the object's rotation to theirs.
	 */
	public void update(long ms) {
		// The total since creation; each animation wraps it into its own cycle.
		elapsed += ms;
		// Rotations are rebuilt from scratch each update, so clearing first stops them from piling
		// up across frames.
		object.clearRotation();
		for (KeyframeAnimation animation : animations) {
			float[] rotation = animation.getRotation(elapsed);
			object.rotateAxis(new SimpleVector(rotation[1], rotation[2], rotation[3]), rotation[0]);
		}
	}
}
