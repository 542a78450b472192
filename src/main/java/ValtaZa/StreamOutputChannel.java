/*
 * An OutputChannel that writes through to an OutputStream; closing the channel closes the stream.
 */
package ValtaZa;

import java.io.IOException;
import java.io.OutputStream;

public class StreamOutputChannel implements OutputChannel {
  private final OutputStream out;

  public StreamOutputChannel(OutputStream out) {
    this.out = out;
  }

  public void write(byte[] data, int offset, int length) throws IOException {
    out.write(data, offset, length);
  }

  public void close() throws IOException {
    out.close();
  }
}
