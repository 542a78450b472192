package ValtaZa;

/**
 * What a SourceSequence read: raw bytes, with no columns to write
 */
public class SequenceResult {
  public void write(ColumnSet columns) {
  }

  public void close() {
  }
}
