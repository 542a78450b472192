package ValtaZa;

public class ByteUtil {
  /**
   * big-endian value of length bytes; longer input keeps the low 64 bits
   */
  public static long toLong(byte[] data, int offset, int length) {
    long value = 0;
    for (int i = offset; i < offset + length; i++) {
      value = (value << 8) | (data[i] & 0xFF);
    }
    return value;
  }
}
