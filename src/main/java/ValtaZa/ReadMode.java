/*
 * An enum whose only constant is DEFAULT.
 */
package ValtaZa;

public enum ReadMode {
   DEFAULT
}
