package ValtaZa;

/**
 * Takes the bytes a stream hands on
 */
public interface ByteReceiver {
  void write(byte[] data);
}
