/*
 * Named log categories, a few of them shared as constants. forConnection and forQuery derive a new
 * category by appending "|" and an id, leaving the original unchanged; e.g. General with id 7
 * gives "General|7".
 */
package ValtaZa;

/**
 * What a log line is about, with the connection and query it belongs to
 */
public class LogCategory {
  public static final LogCategory DEFAULT = new LogCategory("Default");
  public static final LogCategory GENERAL = new LogCategory("General");
  public static final LogCategory METADATA = new LogCategory("Metadata");
  public static final LogCategory GLOB_PATTERN_WARNING = new LogCategory("GlobPattern");
  public static final LogCategory STAT_FAILED = new LogCategory("Stat");

  private final String name;

  public LogCategory(String name) {
    this.name = name;
  }

  public LogCategory forConnection(String id) {
    return new LogCategory(name + "|" + id);
  }

  public LogCategory forQuery(String id) {
    return new LogCategory(name + "|" + id);
  }

  @Override
  public String toString() {
    return name;
  }
}
