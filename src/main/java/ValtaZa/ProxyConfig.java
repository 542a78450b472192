package ValtaZa;

/**
 * The proxy a connection goes through
 */
public class ProxyConfig {
  public String server;
  public int port;
  public String user;
  public String password;
}
