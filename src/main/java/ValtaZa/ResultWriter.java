package ValtaZa;

/**
 * Marker of the writers of results
 */
public interface ResultWriter {
}
