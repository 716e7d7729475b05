package com.dradevik.landscape;

import com.threed.jpct.Camera;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

/**
 * A camera that spins about the vertical axis and can be dragged: a horizontal drag turns the
 * view, a vertical drag moves the height within its range. jPCT's y axis points down, so the top
 * of the range is the smaller value.
 */
public class CustomCamera extends Camera {
	private float top;
	private float bottom;
	private float spinSpeed;
	private float angle;
	/**
	 * The camera starts out spinning.
	 */
	private boolean spinning = true;
	private float pressedAngle;
	private float pressedHeight;
	private float dragX;
	private float dragY;

	public void setHeightRange(float top, float bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Radians per millisecond.
	 */
	public void setSpinSpeed(float spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * Turns the view by the spin speed times the milliseconds; a negative time turns the other
	 * way.
	 */
	public void spin(long timeElapsed) {
		// While a drag is active, elapsed time does not turn the view.
		if (spinning) {
			angle += spinSpeed * timeElapsed;
			look();
		}
	}

	/**
	 * Marks the view and the height at a press.
	 */
	public void stopSpin() {
		spinning = false;
		pressedAngle = angle;
		// The height is y, the vertical axis.
		pressedHeight = getPosition().y;
		dragX = 0;
		dragY = 0;
	}

	/** The horizontal drag since the press. */
	public void dragHorizontal(float dx) {
		dragX = dx;
	}

	/** The vertical drag since the press. */
	public void dragVertical(float dy) {
		dragY = dy;
	}

	public void applyDrag() {
		// Drag values are totals since the press, so the angle is rebuilt from pressedAngle rather
		// than added to. Drag units go straight into radians.
		angle = pressedAngle + dragX;
		SimpleVector position = getPosition();
		// Clamped to [top, bottom]; top is the smaller value because y points down.
		setPosition(position.x, Math.max(top, Math.min(bottom, pressedHeight + dragY)), position.z);
		look();
	}

	public void resumeSpin() {
		spinning = true;
	}

	private void look() {
		// A fresh matrix holding only the yaw, so no earlier tilt is kept.
		Matrix back = new Matrix();
		back.rotateY(angle);
		setBack(back);
	}
}
