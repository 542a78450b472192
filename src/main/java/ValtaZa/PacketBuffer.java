/*
 * Keeps bytes in data, with size marking the end of valid content. Reads and writes share one
 * position, so a buffer built from received bytes reads from zero and a new buffer writes from
 * zero. A write below size overwrites in place; a write at the end of the array grows it to twice
 * its length plus 16.
 */
package ValtaZa;

import java.util.Arrays;

/**
 * Growable big-endian byte buffer with one position: writes go in at the position, reads come
 * from it; QUIC variable-length integers per RFC 9000 section 16
 */
class PacketBuffer {
  byte[] data;
  int size;
  private int position;

  public PacketBuffer() {
    this.data = new byte[64];
  }

  public PacketBuffer(byte[] bytes) {
    this.data = bytes.clone();
    this.size = bytes.length;
  }

  public int position() {
    return position;
  }

  public void writeByte(int value) {
    if (position == data.length) {
      data = Arrays.copyOf(data, data.length * 2 + 16);
    }
    data[position++] = (byte) value;
    size = Math.max(size, position);
  }

  public void writeBytes(byte[] bytes) {
    for (byte b : bytes) {
      writeByte(b);
    }
  }

  public void writeInt(int value) {
    for (int shift = 24; shift >= 0; shift -= 8) {
      writeByte(value >>> shift);
    }
  }

  public byte readByte() {
    if (position >= size) {
      throw new ConnectionException("Unexpected end of packet data.");
    }
    return data[position++];
  }

  public int readInt() {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      value = (value << 8) | (readByte() & 0xFF);
    }
    return value;
  }

  public static int varintSize(long value) {
    // For example, 300 is at least 0x40 but below 0x4000, so it takes two bytes.
    return value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000 ? 4 : 8;
  }

  public void writeVarint(long value) {
    int length = varintSize(value);
    // The two-bit prefix goes on the first byte only: 300 (0x012C) is written as 0x41 0x2C.
    int prefix = length == 1 ? 0 : length == 2 ? 0x40 : length == 4 ? 0x80 : 0xC0;
    for (int i = length - 1; i >= 0; i--) {
      writeByte((int) (value >>> (8 * i)) | (i == length - 1 ? prefix : 0));
    }
  }

  public long readVarint() {
    int first = readByte() & 0xFF;
    long value = first & 0x3F;
    // 1 << (first >> 6) is the total length, 1, 2, 4 or 8; 0x41 0x2C reads back 300.
    for (int i = 1; i < 1 << (first >> 6); i++) {
      value = (value << 8) | (readByte() & 0xFF);
    }
    return value;
  }

  /**
   * pads the content with the fill value to a multiple of 4 bytes
   */
  public void pad(char fill) {
    // Moves the position to the end first, so padding is appended: 6 bytes get 2 fill bytes, and 8
    // bytes get none.
    position = size;
    while (size % 4 != 0) {
      writeByte(fill);
    }
  }

  public byte[] toByteArray() {
    return Arrays.copyOf(data, size);
  }
}
