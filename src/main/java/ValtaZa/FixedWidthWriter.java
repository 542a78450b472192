/*
 * Subclasses DataWriter for fixed-width text, building the univocity settings once in the
 * constructor. Each rows() call makes a new parser over all the text gathered so far.
 */
package ValtaZa;

import com.univocity.parsers.fixed.FixedWidthFields;
import com.univocity.parsers.fixed.FixedWidthParser;
import com.univocity.parsers.fixed.FixedWidthParserSettings;
import java.io.StringReader;

/**
 * Splits each line, one record, into fields of the given widths
 */
public class FixedWidthWriter extends DataWriter {
  private final FixedWidthParserSettings settings;

  public FixedWidthWriter(FieldListener listener, int[] widths, RowOptions.TrimPolicy trimSpaces) {
    super(listener);
    settings = new FixedWidthParserSettings(new FixedWidthFields(widths));
    // The line separator is detected from the text, so both \n and \r\n end records.
    settings.setLineSeparatorDetectionEnabled(true);
    settings.setRecordEndsOnNewline(true);
    // Characters past the last width are dropped up to the newline.
    settings.setSkipTrailingCharsUntilNewline(true);
    trim(settings, trimSpaces);
  }

  protected Iterable<String[]> rows() {
    return new FixedWidthParser(settings).iterate(new StringReader(text.toString()));
  }
}
