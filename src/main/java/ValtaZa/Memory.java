/*
 * A fixed-size byte array read and written as big-endian 16-bit shorts; e.g. setShort(0, 0x1234)
 * stores 0x12 and then 0x34.
 */
package ValtaZa;

/**
 * A block of bytes holding big-endian shorts
 */
public class Memory {
  final byte[] data;

  public Memory(int size) {
    this.data = new byte[size];
  }

  public short getShort(int position) {
    return (short) (((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF));
  }

  public void setShort(int position, short value) {
    data[position] = (byte) (value >> 8);
    data[position + 1] = (byte) value;
  }
}
