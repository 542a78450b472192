package ValtaZa;

/**
 * Marker of what a ValueConverter is told about a conversion
 */
public interface ConversionContext {
}
