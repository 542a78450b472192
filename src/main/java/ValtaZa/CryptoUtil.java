/*
 * Encodes a slice of bytes as raw bytes, Base64 or hex text, and appends bytes from one shared
 * SecureRandom to a ByteBuffer.
 */
package ValtaZa;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Output encodings (0 raw, 1 Base64, 2 hex) and secure seeding
 */
public class CryptoUtil {
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Copies data[offset, offset+length) first, so every encoding sees only the slice. For example,
   * 3 bytes give 6 hex bytes. Any encoding other than 0, 1 or 2 throws PacketException code 101.
   */
  public static byte[] encode(int encoding, byte[] data, int offset, int length) {
    byte[] raw = Arrays.copyOfRange(data, offset, offset + length);
    switch (encoding) {
    case 0:
      return raw;
    case 1:
      return Base64.getEncoder().encode(raw);
    case 2:
      return HexFormat.of().formatHex(raw).getBytes();
    default:
      throw new PacketException(101, "Unsupported encoding.");
    }
  }

  public static void fillRandom(ByteBuffer target, int length) {
    byte[] bytes = new byte[length];
    RANDOM.nextBytes(bytes);
    target.append(bytes);
  }

  /**
   * append the first length bytes to target as hex text
   */
  public static void encodeTo(byte[] data, int length, ByteBuffer target) {
    target.append(encode(2, data, 0, length));
  }
}
