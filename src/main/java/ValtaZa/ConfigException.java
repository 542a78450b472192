/*
 * An HttpException built from an error code and a message.
 */
package ValtaZa;

public class ConfigException extends HttpException {
  public ConfigException(String code, String message) {
    super(code, message);
  }
}
