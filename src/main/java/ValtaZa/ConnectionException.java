package ValtaZa;

public class ConnectionException extends RuntimeException {
  private int code;

  public ConnectionException(String message) {
    this(0, message);
  }

  public ConnectionException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

  /**
   * the message of an exception, or its class name when it has none
   */
  public static String causeText(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
