/*
 * Streams the bytes found at the URI setting to an output channel, opening the source through
 * RowParser and copying it in 8192-byte chunks; setOutput must be called before execute. The
 * result it returns carries no columns.
 */
package ValtaZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bytes of the source at the URI setting to an output channel
 */
public class SourceSequence {
  private final ProfileSettings args;
  private OutputChannel output;

  public SourceSequence(ConnectionConfig connection, ProfileSettings args) {
    this.args = args;
  }

  public void setOutput(OutputChannel output) {
    this.output = output;
  }

  public SequenceResult execute() throws HttpException {
    try (InputStream in = RowParser.open(args.getValue("URI"), null)) {
      byte[] buffer = new byte[8192];
      // Stops when read returns -1 at the end of the stream.
      for (int n; (n = in.read(buffer)) > 0;) {
        output.write(buffer, 0, n);
      }
    } catch (IOException e) {
      // I/O failures are rethrown through ErrorFactory.wrap; the try-with-resources closes the
      // stream either way.
      throw ErrorFactory.wrap(e);
    }
    return new SequenceResult();
  }

  public String[] getColumnNames() {
    return new String[0];
  }

  public int[] getColumnTypes() {
    return new int[0];
  }
}
