package ValtaZa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Growable byte and text buffer
 */
public class ByteBuffer {
  protected byte[] data = new byte[0];
  private int decoded;

  public void append(byte[] bytes) {
    int start = data.length;
    data = Arrays.copyOf(data, start + bytes.length);
    System.arraycopy(bytes, 0, data, start, bytes.length);
  }

  public void clear() {
    data = new byte[0];
    decoded = 0;
  }

  /**
   * a buffer of its own with the same content
   */
  public ByteBuffer copy() {
    ByteBuffer copy = new ByteBuffer();
    copy.append(data);
    copy.decoded = decoded;
    return copy;
  }

  public int length() {
    return data.length;
  }

  public byte[] getBytes() {
    return data.clone();
  }

  public void setString(String text) {
    data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
  }

  public String toText() {
    return new String(data, StandardCharsets.UTF_8);
  }

  /**
   * the content read as a decimal number, 0 when it is not one
   */
  public int toInt() {
    try {
      return Integer.parseInt(toText().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * replace the Base64 text appended since the last call with the bytes it encodes
   */
  public void decode() {
    byte[] bytes = Base64.getMimeDecoder().decode(Arrays.copyOfRange(data, decoded, data.length));
    data = Arrays.copyOf(data, decoded);
    append(bytes);
    decoded = data.length;
  }
}
