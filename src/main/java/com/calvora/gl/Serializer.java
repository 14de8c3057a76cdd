package com.calvora.gl;

import java.io.IOException;

/**
 * The replay form of SyncStream: the same record, one call per field for saving and loading, with
 * the names PlayerInfo uses. When saving, result() is the replay text; when loading, data is that
 * text.
 */
public class Serializer extends SyncStream {

  public void open(boolean saving, String data) {
    begin(saving, data);
  }

  public String result() throws IOException {
    return finish();
  }

  /** While loading: whether any data is left after the last read. */
  public boolean hasNext() throws IOException {
    // Meaningful only after open with saving false; in write mode in is not the record being
    // built.
    return in.available() > 0;
  }

  public int transferInt(int value) throws IOException {
    return syncInt(value);
  }

  public short transferShort(short value) throws IOException {
    return syncShort(value);
  }

  public byte transferByte(byte value) throws IOException {
    return syncByte(value);
  }

  /** A null (the header's map name in a tutorial battle, which no search named) is written as "". */
  public String transferString(String value) throws IOException {
    // When loading, such a field comes back as "", never null.
    return syncString(value == null ? "" : value);
  }

  /** Kept at double precision, so a replayed position is the recorded one exactly. */
  public double transferFloat(double value) throws IOException {
    // Takes eight bytes; the loader must call transferFloat at the same place, since the bytes
    // carry no type.
    if (writing) {
      out.writeDouble(value);
      return value;
    }
    return in.readDouble();
  }
}
