package ValtaZa;

/**
 * The message of an error about to be raised
 */
public class RequestBuilder {
  private final String message;

  public RequestBuilder(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
