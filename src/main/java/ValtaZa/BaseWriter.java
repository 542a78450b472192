/*
 * Accumulates text in memory, ending lines with the configured separator; toString returns all
 * text written so far.
 */
package ValtaZa;

/**
 * A text buffer written line by line
 */
public class BaseWriter {
  private final StringBuilder text = new StringBuilder();
  private final WriterConfig config;

  public BaseWriter(WriterConfig config) {
    // A null config falls back to a default WriterConfig, so endLine never reads from a null
    // config.
    this.config = config != null ? config : new WriterConfig();
  }

  public void write(String value) {
    text.append(value);
  }

  public void endLine() {
    text.append(config.lineSeparator);
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
