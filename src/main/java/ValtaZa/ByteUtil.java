package ValtaZa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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

  /**
   * a name as DNS labels: each part between separators prefixed by its length, then a zero byte
   */
  public static byte[] encodeLabels(String name, char[] separators) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StringBuilder label = new StringBuilder();
    for (int i = 0; i <= name.length(); i++) {
      if (i == name.length() || new String(separators).indexOf(name.charAt(i)) >= 0) {
        if (label.length() > 0) {
          out.write(label.length());
          out.writeBytes(asciiBytes(label.toString()));
        }
        label.setLength(0);
      } else {
        label.append(name.charAt(i));
      }
    }
    out.write(0);
    return out.toByteArray();
  }

  public static byte[] asciiBytes(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  public static String asciiString(byte[] bytes) {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

  /**
   * big-endian unsigned value of length bytes
   */
  public static long readUnsigned(byte[] data, int offset, int length) {
    return toLong(data, offset, length);
  }

  public static byte[] copyRange(byte[] data, int offset, int length) {
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  /**
   * the low bits of the big-endian number held in the bytes that carry them
   */
  public static BigInteger readBits(byte[] data, int offset, int bits) {
    BigInteger value = new BigInteger(1, copyRange(data, offset, (bits + 7) / 8));
    return value.and(BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE));
  }

  public static byte[] takeFirst(int count, byte[] bytes) {
    return Arrays.copyOf(bytes, Math.min(count, bytes.length));
  }

  /**
   * the bytes in hexadecimal, sixteen a line, for a debug log
   */
  public static String toDisplayString(byte[] bytes) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      text.append(String.format("%02X", bytes[i])).append(i % 16 == 15 ? "\r\n" : " ");
    }
    return text.toString().trim();
  }

  public static boolean areEqual(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }
}
