package ValtaZa;

/**
 * Builds script errors; messages take {0}, {1} ... from the arguments
 */
public class ErrorFactory {
  public static ConfigException create(String code, String message) {
    return new ConfigException(code, message);
  }

  public static ConfigException create(String code, String message, Object[] args) {
    return create(code, format(message, args));
  }

  /**
   * an error in the settings or in what they point at
   */
  public static ConfigException error(String message, Object... args) {
    return create("", message, args);
  }

  public static ConfigException wrap(RequestBuilder message) {
    return create(message.getCode(), message.getMessage());
  }

  public static ConfigException wrap(Throwable error) {
    return error instanceof ConfigException ? (ConfigException) error : error(ConfigUtil.getMessage(error));
  }

  /**
   * whether the error is one of a script or of the settings, which is passed on as it is
   */
  public static boolean isWrappable(Throwable error) {
    return error instanceof HttpException;
  }

  public static ConfigException wrapWithMessage(Throwable error, RequestBuilder message) {
    return wrapWithMessage(error, message.getMessage());
  }

  /**
   * an error of the message, caused by the error
   */
  public static ConfigException wrapWithMessage(Throwable error, String message) {
    ConfigException wrapped = error(message);
    wrapped.initCause(error);
    return wrapped;
  }

  public static String format(String message, Object... args) {
    for (int i = 0; i < args.length; i++) {
      message = message.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return message;
  }
}
