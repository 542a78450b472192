package ValtaZa;

/**
 * The schema of an element holding one value
 */
public class SimpleNode extends SchemaNode {
  public SimpleNode(String name, String label, boolean optional, int maxRepeats) {
    super(name, label, optional, maxRepeats);
  }

  public boolean isComposite() {
    return false;
  }
}
