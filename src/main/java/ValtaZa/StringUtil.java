package ValtaZa;

public class StringUtil extends ConfigUtil {
  /**
   * whether two setting values are the same, ignoring case
   */
  public static boolean isEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }
}
