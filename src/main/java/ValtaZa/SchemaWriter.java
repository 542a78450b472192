package ValtaZa;

/**
 * Marker of the writers of schema information
 */
public interface SchemaWriter {
}
