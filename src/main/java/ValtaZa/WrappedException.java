package ValtaZa;

/**
 * A checked error passed on where none may be thrown
 */
public class WrappedException extends RuntimeException {
  public WrappedException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
