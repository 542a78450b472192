package ValtaZa;

import javax.net.ssl.SSLSocketFactory;

/**
 * One static factory, fetched once at class load, shared by every caller.
 */
public class DefaultFactories {
  /**
   * the JDK's socket factory
   */
  public static final SSLSocketFactory DEFAULT = (SSLSocketFactory) SSLSocketFactory.getDefault();
}
