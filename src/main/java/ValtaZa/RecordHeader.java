package ValtaZa;

/**
 * The header of a Record: one byte string
 */
public class RecordHeader {
  public byte[] bytes = Defaults.EMPTY_BYTES;

  public void readFrom(BinaryReader buffer) {
    bytes = buffer.readBytes();
  }

  public void writeTo(BinaryWriter buffer) {
    buffer.writeBytes(bytes);
  }
}
