/*
 * Accepts fixed-function client-array and color calls and does nothing: every method body is
 * empty, so callers get no GL state change.
 */
package com.calvora.gl;

public class GlClientArrays {
  public static void setColor( float r, float g, float b, float a) {}
  
  public static void setFloatPointer(int size, int type, int stride, float[] buffer) {}

  public static void glDisableClientState(int array) {}
  
  public static void glEnableClientState(int array) {}
  
  public static void setFloatPointerAt(int size, int type, int offset, float[] buffer) {}
  
  public static void setShortPointer(int size, int type, int stride, short[] buffer) {}
}
