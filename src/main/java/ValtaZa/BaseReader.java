package ValtaZa;

/** Staged parser: a subclass parses its parts in order and hands what follows to readTail. */
abstract class BaseReader {
  protected char fillValue;
  protected byte[] tail = new byte[0];

  public abstract void write(PacketBuffer writer) throws PacketException;

  protected abstract int parse(byte[] data, int offset);

  /** Parses data from its start and returns where parsing stopped. */
  public int read(byte[] data) {
    return parse(data, 0);
  }

  /** Keeps the bytes after the parsed parts. */
  int readTail(byte[] data, int offset) {
    tail = java.util.Arrays.copyOfRange(data, offset, data.length);
    return data.length;
  }
}
