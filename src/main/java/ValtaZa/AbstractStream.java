package ValtaZa;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * An OutputStream that hands the bytes written to onData while enabled; while disabled they wait, and drain
 * hands on what waits once enabled
 */
public abstract class AbstractStream extends OutputStream {
  private final ByteArrayOutputStream waiting = new ByteArrayOutputStream();
  private boolean enabled;

  protected AbstractStream(Object stream, Object state) {
  }

  protected void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public void write(int b) {
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] data, int offset, int length) {
    waiting.write(data, offset, length);
    drain();
  }

  protected void drain() {
    if (enabled && waiting.size() > 0) {
      byte[] data = waiting.toByteArray();
      waiting.reset();
      onData(data, null, data.length, 1);
    }
  }

  protected abstract void onData(byte[] data, String mime, long size, int totalChunks);
}
