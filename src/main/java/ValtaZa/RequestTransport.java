package ValtaZa;

/**
 * The log of a connection; level 1 is the least detailed
 */
public interface RequestTransport {
  void log(int level, LogCategory category, String message);

  default void log(int level, LogCategory category, Throwable error) {
    log(level, category, ConfigUtil.getMessage(error));
  }
}
