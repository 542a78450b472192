/*
 * An Enumeration of plain Objects under another name; it adds no methods.
 */
package ValtaZa;

import java.util.Enumeration;

public interface Enumerator extends Enumeration<Object> {
}
