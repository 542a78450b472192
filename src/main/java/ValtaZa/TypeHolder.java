package ValtaZa;

/**
 * Marker of an object that holds the types of a schema
 */
public interface TypeHolder {
}
