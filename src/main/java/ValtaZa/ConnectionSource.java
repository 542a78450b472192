/*
 * Marker interface that adds nothing to ConnectionSourceBase.
 */
package ValtaZa;

public interface ConnectionSource extends ConnectionSourceBase {
}
