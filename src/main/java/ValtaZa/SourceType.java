package ValtaZa;

/**
 * Where a text source is read from: a local file, a remote URL, or a stream handed in (of a table or not)
 */
public enum SourceType {
  LOCAL, REMOTE, STREAM, TABLE_STREAM
}
