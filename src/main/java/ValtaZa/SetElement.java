/*
 * Builds an rsb:set step from a script node and runs it against an evaluation context. The
 * constructor accepts only the attr and value attributes; execute evaluates the value template,
 * writes it into the current row, then runs the child elements.
 */
package ValtaZa;

/**
 * rsb:set attr="name" value="template": sets the value on the current row; the rsb:attr children set theirs
 */
public class SetElement implements Validator {
   static final ElementName TYPE = new ElementName("set", "rsb:set", "api:set", "arc:set");
   private Node node;
   private String attr;
   private ValueTemplate value;

   public SetElement(Node node) throws ValidationException {
      this.node = node;
      for (Object item : node.attributes) {
         Attribute attribute = (Attribute) item;
         if (attribute.getName().equals("attr")) {
            attr = attribute.getValue();
         } else if (attribute.getName().equals("value")) {
            value = new ValueTemplate(attribute.getValue(), node);
         } else {
            // Any other attribute fails validation when the element is built, before the script
            // runs.
            throw new ValidationException(TYPE.resolveName(node), "Unknown attribute " + attribute.getName() + ".", node);
         }
      }
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      // Records the node's line so errors raised below point at this element.
      context.setLineNumber(node.lineNumber);
      if (attr != null) {
         // Without a value attribute the row attribute is set to empty text.
         String text = value == null ? "" : value.evaluate(context);
         // With no row yet, a new one is pushed so the value has a row to land in.
         if (context.getCurrentRow() == null) {
            context.pushRow(new Row());
         }
         context.getCurrentRow().setValue(attr, text);
      }
      // Children run after this element's own value is set, and they run even when attr is absent.
      ElementBody.executeChildren(node, context);
   }
}
