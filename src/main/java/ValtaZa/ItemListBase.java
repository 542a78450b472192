package ValtaZa;

/** Cloneable base of item objects. */
public class ItemListBase implements Cloneable {
  public static final byte[] DEFAULT_DATA = new byte[0];

  /**
   * the character set of the item's data, null when none is known
   */
  public String getCharset() {
    return null;
  }
}
