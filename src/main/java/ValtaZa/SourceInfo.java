package ValtaZa;

/**
 * A reader that takes the characters of its source
 */
public interface SourceInfo {
  String getSourceName();

  void writeChars(char[] cbuf, int off, int len) throws Exception;
}
