package ValtaZa;

/**
 * The message of an error about to be raised
 */
public class RequestBuilder {
  private final String message;
  private String code = "";

  public RequestBuilder(String message) {
    this.message = message;
  }

  /**
   * the code of the error, "" for none
   */
  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public static Builder format(String message, Object... args) {
    return new Builder().format(message, args);
  }

  /**
   * Builds the message from a pattern whose {0}, {1} ... are the arguments
   */
  public static class Builder {
    private String message;
    private String code = "";
    private Protocol protocol;
    private final java.util.Map<String, String> attributes = new java.util.LinkedHashMap<>();

    public Builder format(String message, Object... args) {
      this.message = ErrorFactory.format(message, args);
      return this;
    }

    /**
     * what the error is about; the message does not change
     */
    public Builder withCategory(Protocol category) {
      return this;
    }

    public Builder protocol(Protocol protocol) {
      this.protocol = protocol;
      return this;
    }

    public Builder attribute(String name, String value) {
      attributes.put(name, value);
      return this;
    }

    public Builder withCode(int code) {
      this.code = String.valueOf(code);
      return this;
    }

    public RequestBuilder build() {
      RequestBuilder built = new RequestBuilder(message);
      built.code = code;
      return built;
    }
  }
}
