package com.calvora.engine.anim;

/**
 * A shown amount that rolls toward a target amount, one update per frame.
 */
public class AnimatedCounter {
  /** Each update covers 1/divisor of the remaining gap, and at least 1. */
  private int divisor;
  private int value;
  private int target;

  /**
   * The divisor must not be 0, as update divides by it.
   */
  public AnimatedCounter(int divisor) {
    this.divisor = divisor;
  }

  public void setTarget(int target) {
    this.target = target;
  }

  /** Sets the target too: the shown amount still rolls to it. */
  public void setValue(int target) {
    setTarget(target);
  }

  public void add(int amount) {
    target += amount;
  }

  public int getTarget() {
    return target;
  }

  /** The shown amount. */
  public int getValue() {
    return value;
  }

  public int getCapacity() {
    return getValue();
  }

  public int getCount() {
    return getValue();
  }

  /**
   * With divisor 5, a shown 0 against a target 100 reads 20, 36, 48, ... and ends exactly on the
   * target.
   */
  public void update() {
    // The quotient truncates toward zero, so a gap smaller than the divisor gives 0; signum then
    // moves 1 toward the target, and a zero gap stays put.
    int step = (target - value) / divisor;
    if (step == 0) {
      step = Integer.signum(target - value);
    }
    value += step;
  }
}
