package com.calvora.core.ui;

/**
 * Scroll position of a sliding panel along one axis. The position is the offset given to the
 * panel's children and stays between -max and 0: a drag moves it by the pointer's travel, a
 * fling moves it by one velocity sample per step, and either stops at the ends.
 */
public class Slider {

	private int max;

	private int x;

	private boolean dragging;

	/** Pointer position of the last press or drag. */
	private int lastPos;

	public void setMax(int m) {
		max = m;
		// Clamped again, so a shorter range pulls a position past the new end back to -max.
		x = clamp(x);
	}

	public int getMax() {
		return max;
	}

	public void setX(int newX) {
		x = clamp(newX);
	}

	public int getX() {
		return x;
	}

	public void startDrag(int pos) {
		dragging = true;
		lastPos = pos;
	}

	/**
	 * The fling speed comes from the gesture detector, so the frame of the drag is not needed.
	 */
	public void drag(int pos, int frame) {
		if (dragging) {
			// The pointer's travel moves the position one to one: going from 200 to 230 adds 30
			// before the clamp.
			x = clamp(x + pos - lastPos);
			lastPos = pos;
		}
	}

	public void release() {
		dragging = false;
	}

	/**
	 * Moves by one fling sample. While the pointer is down the fling is over; it is also over when
	 * an end is reached.
	 * 
	 * @return true when the fling has finished
	 */
	public boolean step(int velocity) {
		if (dragging) {
			return true;
		}
		int next = x + velocity;
		x = clamp(next);
		// True when the sample would pass an end: x -95, max 100 and velocity -10 stop at -100. A
		// velocity of 0 never finishes.
		return x != next;
	}

	/** A negative max (fewer rows than fill the panel) leaves nothing to scroll. */
	private int clamp(int value) {
		if (value < -max) {
			value = -max;
		}
		// Checked last, so 0 wins over the positive -max of a negative max.
		if (value > 0) {
			return 0;
		}
		return value;
	}
}
