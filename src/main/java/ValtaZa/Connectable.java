/*
 * An interface that declares no members.
 */
package ValtaZa;

public interface Connectable {
}
