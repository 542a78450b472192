package ValtaZa;

/**
 * A certificate of a connection, as its store, subject and encoded bytes
 */
public class Certificate {
  public String store;
  public String subject;
  public byte[] encoded;
}
