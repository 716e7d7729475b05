/*
 * Groups a model's root object with the animators of its parts.
 */
package animation;

import com.threed.jpct.Object3D;

import java.util.ArrayList;

/**
 * A model's root object and the animators of its parts.
 */
public class SpriteHandle {
	private Object3D root;
	private ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();

	public void setRoot(Object3D root) {
		this.root = root;
	}

	public Object3D getObject() {
		return root;
	}

	public void addAnimator(ObjectAnimator animator) {
		animators.add(animator);
	}

	/**
	 * Passes the same milliseconds to each animator, in the order they were added.
	 */
	public void update(long ms) {
		for (ObjectAnimator animator : animators) {
			animator.update(ms);
		}
	}
}
