/*
 * An empty marker interface that declares no methods of its own.
 */
package ValtaZa;

public interface SeedSource {
}
