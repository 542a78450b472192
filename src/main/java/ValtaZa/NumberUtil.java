package ValtaZa;

public class NumberUtil {
  public static long parseLong(String text) {
    return Long.parseLong(text.trim());
  }

  /**
   * parses a decimal number into value[0]; false when it is not one
   */
  public static boolean tryParse(String text, double[] value) {
    // Spaces around the number are ignored. Null text or an empty or null array also ends in
    // false.
    try {
      value[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public static void invalidNumber(String function, String text) throws ConfigException {
    throw ErrorFactory.create(function, "Invalid number: {0}", new Object[] {text});
  }

  /**
   * a number without a fraction prints as an integer: 2.0 gives "2"
   */
  public static String format(double value) {
    // rint equality means no fraction. NaN and infinities fail here, and the 1e15 bound keeps the
    // long cast exact, so 1e20 prints as 1.0E20.
    if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
      return Long.toString((long) value);
    }
    return Double.toString(value);
  }
}
