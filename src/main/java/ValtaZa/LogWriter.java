package ValtaZa;

import java.nio.charset.StandardCharsets;

/**
 * Takes log lines; data is logged as UTF-8 text
 */
public interface LogWriter {
  void logMessage(String prefix, String message);

  default void logData(String prefix, byte[] data, int offset, int length) {
    logMessage(prefix, new String(data, offset, length, StandardCharsets.UTF_8));
  }
}
