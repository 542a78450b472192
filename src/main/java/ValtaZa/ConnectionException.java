package ValtaZa;

public class ConnectionException extends RuntimeException {
  private int code;

  public ConnectionException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }
}
