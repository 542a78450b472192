package ValtaZa;

import java.io.IOException;

/**
 * Where the bytes a SourceSequence reads go
 */
public interface OutputChannel {
  void write(byte[] data, int offset, int length) throws IOException;

  void close() throws IOException;
}
