package com.calvora.core.util;

/**
 * A running checksum of the values written since the last clear, so a recording and its playback
 * can be compared value by value.
 */
public class ValueStream {
  private int checksum;

  public void clear() {
    checksum = 0;
  }

  /** Order counts: writing 1 then 2 gives a different checksum from 2 then 1. */
  public void writeInt(int value) {
    // From 0, writing 1 then 2 gives 33 and 2 then 1 gives 63. The product wraps on int overflow.
    checksum = checksum * 31 + value;
  }

  /** Only the whole part counts: 12.9 and 12.1 both add 12. */
  public void add(double value) {
    // The cast drops the fraction toward zero: -12.9 adds -12.
    writeInt((int) value);
  }

  public int get() {
    return checksum;
  }
}
