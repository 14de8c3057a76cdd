package com.calvora.gl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * One sequence of sync calls both writes and reads a record: in write mode each call stores its
 * argument and returns it, in read mode it ignores the argument and returns the next stored value.
 * The record travels as text: the bytes of DataOutputStream in Base64.
 */
public class SyncStream {
  protected boolean writing;
  protected String encoded;
  protected ByteArrayOutputStream bytes;
  protected DataOutputStream out;
  protected DataInputStream in;

  /**
   * With write true, starts an empty record and encoded is ignored; otherwise reads from encoded.
   */
  public void begin(boolean write, String encoded) {
    // A new begin replaces the state; the other mode's stream keeps its old value but is not used.
    this.writing = write;
    this.encoded = encoded;
    if (write) {
      bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
    } else {
      in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
    }
  }

  /**
   * Returns the encoded record: the one just written, or when reading the text that was read.
   */
  public String finish() throws IOException {
    if (writing) {
      // Flushed before the bytes are taken, so nothing written is left out.
      out.flush();
      // The basic encoder gives one line with no breaks, which begin's decoder can read back.
      encoded = Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
    return encoded;
  }

  public int syncInt(int value) throws IOException {
    if (writing) {
      out.writeInt(value);
      return value;
    }
    // Reads must come in the order and types of the writes; reading past the end throws
    // EOFException.
    return in.readInt();
  }

  public long syncLong(long value) throws IOException {
    if (writing) {
      out.writeLong(value);
      return value;
    }
    return in.readLong();
  }

  public short syncShort(short value) throws IOException {
    if (writing) {
      out.writeShort(value);
      return value;
    }
    return in.readShort();
  }

  public byte syncByte(byte value) throws IOException {
    if (writing) {
      out.writeByte(value);
      return value;
    }
    return in.readByte();
  }

  public String syncString(String value) throws IOException {
    if (writing) {
      // writeUTF stores a two-byte length, so a string over 65535 encoded bytes throws
      // UTFDataFormatException.
      out.writeUTF(value);
      return value;
    }
    return in.readUTF();
  }
}
