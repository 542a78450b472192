/*
 * Declares no members, so implementing it adds no methods.
 */
package ValtaZa;

public interface TransferMarker {
}
