package ValtaZa;

/**
 * Script error with a code (usually the name of the keyword or function that failed)
 */
public class HttpException extends Exception {
  private String code;

  public HttpException() {
    this("", "");
  }

  public HttpException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  /**
   * more about the error than the message gives; empty when there is nothing more
   */
  public String getDetails() {
    return "";
  }
}
