package ValtaZa;

/**
 * How a BaseWriter ends its lines
 */
public class WriterConfig {
  public String lineSeparator = "\n";
}
