/*
 * Appends bytes into an array that starts at 32 bytes and doubles when full; toBytes copies out
 * exactly size bytes.
 */
package ValtaZa;

import java.util.Arrays;

/** Growable byte string. */
public class ByteBuilder {
  private byte[] data = new byte[32];
  private int size;

  public void clear() {
    // Only resets the count; the array keeps its capacity, and later appends overwrite the old
    // bytes.
    size = 0;
  }

  public int length() {
    return size;
  }

  public ByteBuilder appendByte(byte value) {
    // Doubling keeps appends amortized constant time; the capacity never reaches zero because it
    // starts at 32.
    if (size == data.length) data = Arrays.copyOf(data, size * 2);
    data[size++] = value;
    return this;
  }

  public ByteBuilder appendAscii(byte value) {
    return appendByte(value);
  }

  public ByteBuilder appendBytes(byte[] bytes) {
    return appendRange(bytes, 0, bytes.length);
  }

  /** Appends data[from..to). */
  public ByteBuilder appendRange(byte[] bytes, int from, int to) {
    for (int i = from; i < to; i++) appendByte(bytes[i]);
    return this;
  }

  /** Appends names encoded as DNS labels. */
  public ByteBuilder appendLabels(byte[] labels) {
    return appendBytes(labels);
  }

  public byte[] toBytes() {
    return Arrays.copyOf(data, size);
  }
}
