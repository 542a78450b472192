package ValtaZa;

/**
 * Told of the requests a script makes
 */
public interface RequestCallback {
}
