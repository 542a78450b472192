package ValtaZa;

/**
 * The settings a BaseConnection starts with: its timeout in seconds
 */
public class ConnectionSettings2 {
  public int timeout = 60;
}
