package com.calvora.batch;

/**
 * A mutable float pair with public fields.
 */
public class Point {
	public float x;
	public float y;

	/**
	 * create a new point
	 * @param px
	 * @param py
	 */
	public Point(float px, float py) {
		x = px;
		y = py;
	}
}
