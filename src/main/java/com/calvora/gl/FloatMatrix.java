package com.calvora.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A direct float buffer that GL reads matrices, texture coordinates and colours from; the float
 * sibling of ShortVertexBuffer.
 */
public class FloatMatrix {
  private FloatBuffer floatBuffer;

  public FloatMatrix(int size) {
    // Four bytes per float, in native order so GL reads the values as written.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    floatBuffer = byteBuffer.asFloatBuffer();
  }

  public float get(int index) {
    // An absolute read, so the buffer's position is left alone.
    return floatBuffer.get(index);
  }

  public FloatBuffer getBuffer() {
    return floatBuffer;
  }

  /**
   * length is a count of floats. Position goes back to 0 so GL reads from the start.
   */
  public void put(float[] floats, int offset, int length) {
    // clear resets the limit to the capacity, so a longer put can follow a shorter one.
    floatBuffer.clear();
    floatBuffer.put(floats, offset, length);
    // The limit stays at the capacity, not at length.
    floatBuffer.position(0);
  }
}
