/*
 * Empty interface with no members, so implementing it adds no behaviour.
 */
package ValtaZa;

public interface Marker {
}
