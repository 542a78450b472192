package ValtaZa;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes the errors a validation finds; log records an unexpected error in the ValtaZa logger
 */
public interface ErrorLog {
  void addError(int code, String message, String segmentName, int segmentPosition, String version, String level,
      String position, int element, int line, int column);

  static void log(Throwable error) {
    Logger.getLogger("ValtaZa").log(Level.WARNING, ConfigUtil.getMessage(error), error);
  }
}
