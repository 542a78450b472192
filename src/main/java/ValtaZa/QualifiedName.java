package ValtaZa;

/**
 * A name with an optional prefix, as rss:title
 */
public class QualifiedName {
  public final String prefix;
  public final String localName;

  public QualifiedName(String prefix, String localName) {
    this.prefix = prefix;
    this.localName = localName;
  }
}
