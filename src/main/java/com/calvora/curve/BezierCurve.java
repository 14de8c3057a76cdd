package com.calvora.curve;

/**
 * A cubic Bezier curve read at steps + 1 evenly spaced parameters: step 0 is the start point and
 * step getSteps() the end point. Paths use x and y as positions; easing curves put frames in x
 * and the value in y and read getY(frame).
 */
public class BezierCurve {
  private float x0, y0, x1, y1, x2, y2, x3, y3;
  private int steps;

  /** (x0,y0) is the start, (x1,y1) and (x2,y2) the control points, (x3,y3) the end. */
  public void setControls(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int steps) {
    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.x3 = x3;
    this.y3 = y3;
    this.steps = steps;
  }

  public void setCurve(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int steps) {
    setControls(x0, y0, x1, y1, x2, y2, x3, y3, steps);
  }

  /**
   * A straight line from (x0,y0) to (x1,y1): control points a third and two thirds of the way
   * make the cubic move at constant speed.
   */
  public void setRange(float x0, float y0, float x1, float y1, int steps) {
    // From 0 to 30 the controls are 10 and 20, and over 3 steps step 1 reads 10.
    setControls(x0, y0, x0 + (x1 - x0) / 3, y0 + (y1 - y0) / 3, x0 + (x1 - x0) * 2 / 3, y0 + (y1 - y0) * 2 / 3, x1, y1, steps);
  }

  public void start(float x0, float y0, float x1, float y1, int steps) {
    setRange(x0, y0, x1, y1, steps);
  }

  /** Back to an empty curve: no steps, and every point reads 0. */
  public void reset() {
    setControls(0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  public int getSteps() {
    return steps;
  }

  public int getLength() {
    return getSteps();
  }

  public int getDuration() {
    return getSteps();
  }

  public int size() {
    return getSteps();
  }

  public float getX(int step) {
    return point(x0, x1, x2, x3, step);
  }

  public float getY(int step) {
    return point(y0, y1, y2, y3, step);
  }

  private float point(float p0, float p1, float p2, float p3, int step) {
    // A curve of 0 steps is only its start point.
    float t = steps == 0 ? 0 : (float) step / steps;
    float u = 1 - t;
    // At step 0 only p0 counts and at the last step only p3, so both ends are exact.
    return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
  }
}
