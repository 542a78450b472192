package ValtaZa;

import java.util.List;

/**
 * The schema of a composite element: one child schema for each component
 */
public class GroupNode extends SchemaNode {
  private final List<SchemaNode> children;

  public GroupNode(String name, String label, boolean optional, int maxRepeats, List<SchemaNode> children) {
    super(name, label, optional, maxRepeats);
    this.children = children;
  }

  public boolean isComposite() {
    return true;
  }

  /**
   * the schema of component i, null past the last
   */
  public SchemaNode childAt(int index) {
    return index < children.size() ? children.get(index) : null;
  }

  public int childCount() {
    return children.size();
  }

  /**
   * tells the handlers of the group that an element of it was read; no handler is attached to a schema here
   */
  public void fireEvent(RepeatingElement element, int line, String segmentId, int segmentComponent, int elementLine, int elementColumn, ErrorLog log) {
  }
}
