package ValtaZa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through unchanged and logs only the bytes actually returned.
 */
class LoggingInputStream extends InputStream {


  /**
   * The prefix to prepend to all of the log messages.
   */
  private String prefix = "";
  private LogWriter log = null;
  private InputStream in = null;
  private boolean closeInput = true;
  /**
   * Reused for every single-byte read so that logging one byte allocates nothing.
   */
  private byte[] singleByte = new byte[1];

  /**
   * Create a new <code>LoggingInputStream</code> that reads from
   * <code>in</code> and logs the bytes read to <code>log</code>.
   * @param in the <code>InputStream</code> model for this class.
   * @param log the <code>LogWriter</code> instance to use for logging.
   * @param prefix the prefix for the log messages.
   */
  public LoggingInputStream(InputStream in, LogWriter log, String prefix) {
    this(in, log, prefix, null, true);
  }

  /**
   * Create a new <code>LoggingInputStream</code> that reads from
   * <code>in</code> and logs the bytes read to <code>log</code>.
   * @param in the <code>InputStream</code> model for this class.
   * @param log the <code>LogWriter</code> instance to use for logging.
   * @param prefix the prefix for the log messages.
   * @param msg the message to initially log.
   * @param closeInput whether closing this stream closes <code>in</code>.
   */
  public LoggingInputStream(InputStream in, LogWriter log, String prefix,
                            String msg, boolean closeInput) {
    super();

    this.in = in;
    this.log = log;
    // A null prefix is stored as empty, so log calls never receive null.
    this.prefix = (prefix == null) ? "" : prefix;
    this.closeInput = closeInput;


    // The initial message is logged only when a log is set and the message is non-empty.
    if (this.log != null) {
      if (msg != null && msg.length() > 0) {
        this.log.logMessage(this.prefix, msg);
      }
    }
  }


  /**
   * Gets the number of bytes that can be read from this stream before
   * blocking or returning EOF.
   * @throws IOException if the underlying <code>InputStream</code> throws
   * an exception on available().
   * @return the number of bytes available from the specified
   * <code>InputStream</code>
   */
  @Override
  public int available() throws IOException {
    return in.available();
  }


  /**
   * Reads a single byte from the specified <code>InputStream</code>.
   * @throws IOException if the underlying <code>InputStream</code> throws
   * an exception on read().
   * @return an <code>int</code> representing the single byte read.
   */
  @Override
  public int read() throws IOException {
    int val = in.read();

    // A value of -1 means end of stream; nothing is logged for it.
    if (val != -1) {
      singleByte[0] = (byte)(val & 0xff);
      if (log != null) {
        log.logData(prefix,singleByte,0,1);
      }
    }

    return val;
  }


  /**
   * Reads bytes from the specified <code>InputStream</code>.
   * @param buffer the buffer to read into.
   * @param offset the offset to start reading from.
   * @param length the number of bytes to read.
   * @throws IOException if the underlying <code>InputStream</code>
   * throws an exception on read().
   * @return the number of bytes read.
   */
  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int bytesRead = in.read(buffer, offset, length);

    // Counts of 0 and -1 (end of stream) produce no log entry; only the bytes filled in are
    // logged.
    if (bytesRead > 0) {
      if (log != null) {
        log.logData(prefix,buffer,offset,bytesRead);
      }
    }

    return bytesRead;
  }

  /**
   * Closes the <code>InputStream</code>
   * @throws IOException if a failure occurs in closing the underlying
   * <code>InputStream</code>.
   */
  @Override
  public void close() throws IOException {
    // A wrapped LoggingInputStream is always closed, so a chain passes the close down to the
    // innermost stream, which then applies its own closeInput flag. Any IOException is swallowed,
    // so this method never throws.
    if (closeInput ||
        in instanceof LoggingInputStream) {
      try {
        in.close();
      } catch (IOException ex) {
        // ignore
      }
    }
  }
}
