/*
 * Marker interface that adds nothing to ValueSource.
 */
package ValtaZa;

public interface ValueProvider extends ValueSource {

}
