/*
 * Holds a shared zero-length byte array for places that need an empty result.
 */
package ValtaZa;

public class Defaults {
  public static final byte[] EMPTY_BYTES = new byte[0];
}
