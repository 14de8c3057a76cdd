/*
 * Keeps 16-bit values in a direct native-order buffer for GL uploads through
 * GlBridge.bufferShortData.
 */
package com.calvora.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ShortVertexBuffer {
  private ByteBuffer byteBuffer;
  private ShortBuffer shortBuffer;

  public ShortVertexBuffer(int size){
    // size counts shorts, two bytes each.
    byteBuffer = ByteBuffer.allocateDirect(size * 2); 
    byteBuffer.order(ByteOrder.nativeOrder());
    shortBuffer = byteBuffer.asShortBuffer();
  }

  public int capacity() {
    return shortBuffer.capacity();
  }

  public short get(int index) {
    return shortBuffer.get(index);
  }

  public ShortBuffer getShortBuffer() {
    return shortBuffer;
  }

  public void setShort(int index, short value) {
    shortBuffer.put(index, value);
  }
  
  public void putShorts( short[] shorts, int offset, int limit ) {
    // The third argument is a count: offset 4 and limit 6 copy shorts[4..9] into slots 0..5, then
    // the buffer rewinds so GL reads from the start.
    shortBuffer.clear();
    shortBuffer.put(shorts, offset, limit);
    shortBuffer.position(0);
  }


}
