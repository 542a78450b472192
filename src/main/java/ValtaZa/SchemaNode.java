package ValtaZa;

/**
 * The schema of an EDI element: its name and label, whether it may be left out, how often it may repeat
 */
public abstract class SchemaNode {
  private final String name;
  private final String label;
  private final boolean optional;
  private final int maxRepeats;

  protected SchemaNode(String name, String label, boolean optional, int maxRepeats) {
    this.name = name;
    this.label = label;
    this.optional = optional;
    this.maxRepeats = maxRepeats;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public boolean isOptional() {
    return optional;
  }

  public int getMaxRepeats() {
    return maxRepeats;
  }

  public abstract boolean isComposite();
}
