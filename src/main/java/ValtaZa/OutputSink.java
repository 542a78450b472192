package ValtaZa;

import java.util.Arrays;

/**
 * Growable byte array; getBytes() returns a copy of exactly length() bytes
 */
public class OutputSink {
  private byte[] data = new byte[0];

  public void clear() {
    data = new byte[0];
  }

  public void setBytes(byte[] bytes) {
    data = bytes.clone();
  }

  public byte[] getBytes() {
    return data.clone();
  }

  public int length() {
    return data.length;
  }

  public void setLength(int length) {
    data = Arrays.copyOf(data, length);
  }
}
