/*
 * A connection error raised by packet handling; the one-argument form uses code 0.
 */
package ValtaZa;

public class PacketException extends ConnectionException {
  public PacketException(String message) {
    this(0, message);
  }

  public PacketException(int code, String message) {
    super(code, message);
  }
}
