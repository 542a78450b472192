package ValtaZa;

/**
 * What an error or a log line is about
 */
public enum Protocol {
  METADATA, HTTP, RSB
}
