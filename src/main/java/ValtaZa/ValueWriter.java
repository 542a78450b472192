package ValtaZa;

public class ValueWriter {
  /**
   * appends the value of a simple element
   */
  public static void append(SimpleNode schema, String value, Delimiters delimiters, StringBuilder buffer) {
    buffer.append(value);
  }
}
