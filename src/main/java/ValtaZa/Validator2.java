/*
 * Short helpers for EDI element checks that forward to ConfigUtil; invalidIndex builds a
 * ConnectionException with code 1021 naming the element and index.
 */
package ValtaZa;

/**
 * Helpers of the EDI element checks
 */
public class Validator2 {
  public static int parseInt(String text) {
    return ConfigUtil.parseInt(text, 0);
  }

  public static boolean isEmpty(String text) {
    return ConfigUtil.isNullOrEmpty(text);
  }

  public static boolean sameName(String a, String b) {
    return ConfigUtil.equalsIgnoreCase(a, b);
  }

  public static ConnectionException invalidIndex(String name, int index) {
    return new ConnectionException(1021, "Invalid index " + index + " for element " + name + ".");
  }
}
