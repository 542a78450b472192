package ValtaZa;

/**
 * Localizes user-facing message texts (English only)
 */
public class Messages {
  public static String localize(String text) {
    return text;
  }
}
