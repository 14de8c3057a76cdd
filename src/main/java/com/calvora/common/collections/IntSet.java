package com.calvora.common.collections;

/**
 * Collects int values into one checksum (the "CSV Checksum" of the loaded tables).
 */
public class IntSet {
  private int checksum;
  private boolean initialized;

  public void clear() {
    checksum = 0;
    initialized = false;
  }

  /** Order counts: adding 1 then 2 gives a different checksum from 2 then 1. */
  public void add(int value) {
    // From a clear, adding 1 then 2 gives 1*31+2 = 33, while 2 then 1 gives 63. Overflow wraps
    // silently.
    checksum = checksum * 31 + value;
    initialized = true;
  }

  /** True once a value has been added since creation or the last clear. */
  public boolean isInitialized() {
    return initialized;
  }

  public int get() {
    return checksum;
  }
}
