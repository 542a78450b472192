package ValtaZa;

/**
 * Where in a document an EDI element is checked: its segment and position, and its line and column
 */
public class ValidationContext {
  private final String segmentName;
  private final int segmentPosition;
  private final int line;
  private final int column;

  public ValidationContext(String segmentName, int segmentPosition, int line, int column) {
    this.segmentName = segmentName;
    this.segmentPosition = segmentPosition;
    this.line = line;
    this.column = column;
  }

  public String getSegmentName() {
    return segmentName;
  }

  public int getSegmentPosition() {
    return segmentPosition;
  }

  public int getLine(int element) {
    return line;
  }

  public int getColumn(int element) {
    return column;
  }

  /**
   * logs error 13 for an empty value the schema requires
   */
  public static void validateValue(ValidationContext context, ErrorLog log, SimpleNode schema, String value, int element, int component) {
    if (schema != null && !schema.isOptional() && Validator2.isEmpty(value)) {
      log.addError(13, "Element " + schema.getName() + " is required, but it's missing.", context.getSegmentName(),
          context.getSegmentPosition(), "000", "8", String.valueOf(component), element, context.getLine(element), context.getColumn(element));
    }
  }

  /**
   * checks component i of the group against child i of its schema
   */
  public static void validateGroup(ValidationContext context, ErrorLog log, GroupNode schema, int element, ItemList components) {
    for (int i = 0; i < schema.childCount(); i++) {
      SchemaNode child = schema.childAt(i);
      String value = i < components.size() ? components.get(i).getCurrentValue() : null;
      if (child instanceof SimpleNode) {
        validateValue(context, log, (SimpleNode) child, value, element, i + 1);
      }
    }
  }
}
