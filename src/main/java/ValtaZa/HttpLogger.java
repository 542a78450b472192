package ValtaZa;

/**
 * Logs the requests and responses a Request sends and gets
 */
public interface HttpLogger {
}
