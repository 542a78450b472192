package ValtaZa;

/**
 * Keeps connections open between requests
 */
public interface ConnectionPool {
}
