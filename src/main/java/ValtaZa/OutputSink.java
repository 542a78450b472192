/*
 * Extends ByteBuffer with ways to replace the content with a copy, append a slice, cut or extend
 * it to a length, and compare it as text.
 */
package ValtaZa;

import java.util.Arrays;

/**
 * Growable byte array; getBytes() returns a copy of exactly length() bytes
 */
public class OutputSink extends ByteBuffer {
  public void reset() {
    clear();
  }

  public void setBytes(byte[] bytes) {
    data = bytes.clone();
  }

  public void setBytes(byte[] bytes, int offset, int length) {
    data = Arrays.copyOfRange(bytes, offset, offset + length);
  }

  public void append(byte[] bytes, int offset, int length) {
    append(Arrays.copyOfRange(bytes, offset, offset + length));
  }

  public int size() {
    return length();
  }

  public boolean contentEquals(String text) {
    return asString().equals(text);
  }

  public String asString() {
    // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without loss.
    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public void setLength(int length) {
    // Arrays.copyOf drops the bytes past length, or adds zero bytes to reach it.
    data = Arrays.copyOf(data, length);
  }
}
