package ValtaZa;

/**
 * A section of the response of the host's session
 */
public enum MetadataSection {
    RESULT
}
