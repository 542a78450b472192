package ValtaZa;

import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import java.io.StringReader;

/**
 * Splits delimited text into fields: values in quotes may hold the delimiter, and a doubled quote
 * (or the quote escape character) stands for a quote
 */
public class DelimitedWriter extends DataWriter {
  private final CsvParserSettings settings = new CsvParserSettings();

  public DelimitedWriter(FieldListener listener, String delimiter, boolean trimQuotedValues, RowOptions.TrimPolicy trimSpaces, String rowDelimiter) {
    super(listener);
    settings.getFormat().setDelimiter(delimiter);
    if (ConfigUtil.isEmpty(rowDelimiter)) {
      settings.setLineSeparatorDetectionEnabled(true);
    } else {
      settings.getFormat().setLineSeparator(rowDelimiter);
    }
    trim(settings, trimSpaces);
    settings.setIgnoreLeadingWhitespacesInQuotes(trimQuotedValues);
    settings.setIgnoreTrailingWhitespacesInQuotes(trimQuotedValues);
    settings.setEmptyValue("");
  }

  public void setQuoteCharacter(char quote) {
    settings.getFormat().setQuote(quote);
    settings.getFormat().setQuoteEscape(quote);
  }

  public void setQuoteEscapeCharacter(char escape) {
    if (escape != 0) {
      settings.getFormat().setQuoteEscape(escape);
    }
  }

  /**
   * lines starting with # are left out
   */
  public void setSkipHeaderComments(boolean skip) {
    settings.getFormat().setComment(skip ? '#' : '\0');
  }

  /**
   * the longest value taken; -1 for no limit
   */
  public void setMaxCellLength(int maxCellLength) {
    settings.setMaxCharsPerColumn(maxCellLength);
  }

  protected Iterable<String[]> rows() {
    return new CsvParser(settings).iterate(new StringReader(text.toString()));
  }
}
