package ValtaZa;

/**
 * Settings of a connection
 */
public interface ConnectionConfig {
}
