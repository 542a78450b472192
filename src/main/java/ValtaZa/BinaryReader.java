/*
 * Reads length-prefixed byte strings in order, advancing an internal position.
 */
package ValtaZa;

/**
 * Reads what a BinaryWriter wrote
 */
public class BinaryReader {
  private final byte[] data;
  private int position;

  public BinaryReader(byte[] data) {
    this.data = data;
  }

  public void beginStruct() {
  }

  public void endStruct() {
  }

  public byte[] readBytes() {
    // A 4-byte big-endian length comes first; e.g. 00 00 00 03 followed by three bytes moves
    // position on by 7.
    int length = (int) ByteUtil.readUnsigned(data, position, 4);
    position += 4 + length;
    return ByteUtil.copyRange(data, position - length, length);
  }
}
