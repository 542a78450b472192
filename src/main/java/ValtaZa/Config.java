package ValtaZa;

/**
 * Read access to the settings of a connection, and its log
 */
public interface Config {
  String getValue(String name);

  RequestTransport getLog();
}
