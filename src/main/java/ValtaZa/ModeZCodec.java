package ValtaZa;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * FTP MODE Z: one zlib stream for a transfer, each block compressed with a sync flush so it can be sent at once
 */
public class ModeZCodec {
  private final Deflater deflater = new Deflater();
  private final Inflater inflater = new Inflater();
  private final byte[] buffer = new byte[64 * 1024];

  /**
   * the compression level, 0 to 9
   */
  public void setLevel(int level) {
    deflater.setLevel(level);
  }

  public byte[] compress(byte[] data, int offset, int length) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.setInput(data, offset, length);
    int n;
    do {
      n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
      out.write(buffer, 0, n);
    } while (n == buffer.length || !deflater.needsInput());
    return out.toByteArray();
  }

  /**
   * ends the zlib stream of a send: its last bytes
   */
  public byte[] finish() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    deflater.finish();
    while (!deflater.finished()) {
      out.write(buffer, 0, deflater.deflate(buffer));
    }
    return out.toByteArray();
  }

  public byte[] decompress(byte[] data, int offset, int length) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    inflater.setInput(data, offset, length);
    try {
      int n;
      while ((n = inflater.inflate(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    } catch (DataFormatException e) {
      throw new ConnectionException(207, "Invalid MODE Z data: " + ConnectionException.causeText(e));
    }
    return out.toByteArray();
  }

  public void close() {
    deflater.end();
    inflater.end();
  }
}
