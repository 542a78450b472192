/*
 * Gathers written characters in a buffer until close. It then parses them through the subclass's
 * rows, passes each field and each row end to the listener, and empties the buffer. write may be
 * called any number of times before close.
 */
package ValtaZa;

/**
 * Takes the characters of a text source and hands its fields and rows to a FieldListener when closed
 */
public abstract class DataWriter {
  protected final FieldListener listener;
  protected final StringBuilder text = new StringBuilder();

  protected DataWriter(FieldListener listener) {
    this.listener = listener;
  }

  public void write(char[] cbuf, int off, int len) {
    text.append(cbuf, off, len);
  }

  public void close() {
    for (String[] row : rows()) {
      // A blank line parses as one empty field and is reported as a row end with no fields.
      if (row.length == 1 && row[0].isEmpty()) {
        listener.endRow();
        continue;
      }
      for (String field : row) {
        listener.addField(field);
      }
      listener.endRow();
    }
    text.setLength(0);
  }

  protected abstract Iterable<String[]> rows();

  /**
   * BOTH sets both the leading and the trailing whitespace options. Null values become empty
   * strings, empty lines are kept, and comment recognition is turned off with '\0'.
   */
  protected static void trim(com.univocity.parsers.common.CommonParserSettings<?> settings, RowOptions.TrimPolicy trimSpaces) {
    settings.setIgnoreLeadingWhitespaces(trimSpaces == RowOptions.TrimPolicy.BOTH || trimSpaces == RowOptions.TrimPolicy.LEADING);
    settings.setIgnoreTrailingWhitespaces(trimSpaces == RowOptions.TrimPolicy.BOTH || trimSpaces == RowOptions.TrimPolicy.TRAILING);
    settings.setNullValue("");
    settings.setSkipEmptyLines(false);
    settings.getFormat().setComment('\0');
  }
}
