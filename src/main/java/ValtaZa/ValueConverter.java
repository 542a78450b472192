/*
 * Declares convert for implementations plus two helpers: toInt takes a Number's intValue, so 2.9
 * gives 2, and otherwise parses the text; asString falls back to its default only for null.
 */
package ValtaZa;

/**
 * Conversions of loosely typed values
 */
public interface ValueConverter {
  Object convert(Object value, ConversionContext context) throws Exception;

  static int toInt(Object value, int defaultValue) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    return value == null ? defaultValue : ConfigUtil.parseInt(value.toString(), defaultValue);
  }

  static String asString(Object value, String defaultValue) {
    return value == null ? defaultValue : value.toString();
  }
}
