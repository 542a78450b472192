package ValtaZa;

import java.io.ByteArrayOutputStream;

/**
 * Writes structures of length-prefixed byte strings
 */
public class BinaryWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void beginStruct() {
  }

  public void endStruct() {
  }

  public void writeBytes(byte[] bytes) {
    out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(bytes.length).array());
    out.writeBytes(bytes);
  }

  /**
   * the last byte string of a structure, also length-prefixed
   */
  public void writeLastBytes(byte[] bytes) {
    writeBytes(bytes);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
