package ValtaZa;

/**
 * Steps through values: advance moves to the next one, false past the last
 */
public interface Cursor {
  boolean advance();

  Object current();
}
