/*
 * Declares an empty interface with no methods to implement.
 */
package ValtaZa;

public interface BaseHandle {
}
