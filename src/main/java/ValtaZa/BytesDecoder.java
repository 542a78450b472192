/*
 * Encodes text as UTF-8 bytes; a null text throws NullPointerException.
 */
package ValtaZa;

import java.nio.charset.StandardCharsets;

public class BytesDecoder {
  public static byte[] getBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }
}
