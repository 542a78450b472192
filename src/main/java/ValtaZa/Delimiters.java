package ValtaZa;

/**
 * The separators of an EDI document
 */
public class Delimiters {
  private final char componentSeparator;

  public Delimiters(char componentSeparator) {
    this.componentSeparator = componentSeparator;
  }

  public char getComponentSeparator() {
    return componentSeparator;
  }
}
