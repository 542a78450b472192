package ValtaZa;

/**
 * A callback that takes one int index per call.
 */
public interface IndexHandler {
   void handle(int i);
}
