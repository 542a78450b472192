package ValtaZa;

/**
 * The providers a pipeline has: DEFAULT, or INDEXED with the index layer
 */
public enum EngineType {
    DEFAULT, INDEXED
}
