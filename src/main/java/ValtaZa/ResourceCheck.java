/*
 * Checks an rsb:select node when it is built, allowing only a value attribute and requiring it. At
 * run time it evaluates that value once and offers it to the node's children in order. Only the
 * first child whose handler is an AttributeMatcher and accepts the value runs.
 */
package ValtaZa;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

/**
 * rsb:select: evaluates its value and runs the first rsb:case child that matches it
 */
public class ResourceCheck implements Validator {
   static final ElementName TYPE = new ElementName("select", "rsb:select", "api:select", "arc:select");
   static final Collection<String> ALLOWED_PARENTS = Arrays.asList("select", "rsb:select", "api:select", "arc:select");
   private Node node;
   private ValueTemplate value;

   public ResourceCheck(Node node) throws ValidationException {
      this.node = node;
      // Any attribute other than value fails the whole node at once.
      for (Enumeration<?> e = node.attributes.elements(); e.hasMoreElements();) {
         Attribute attribute = (Attribute) e.nextElement();
         if (!attribute.getName().equals("value")) {
            throw new ValidationException(TYPE.resolveName(node), "Unknown attribute " + attribute.getName() + ".", node);
         }
         this.value = new ValueTemplate(attribute.getValue(), node);
      }
      // A node with no attributes at all reaches this point with value still null.
      if (this.value == null) {
         throw new ValidationException(TYPE.resolveName(node), "Attribute value must be specified.", node);
      }
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(node.lineNumber);
      // The finally block pairs enter with exit, so a failing case still leaves the context.
      context.enter(this);
      try {
         String selected = value.evaluate(context);
         for (Enumeration<?> e = node.getChildren().elements(); e.hasMoreElements();) {
            Object handler = ((Node) e.nextElement()).content;
            // Children of other kinds are skipped; when no case matches, nothing runs.
            if (handler instanceof AttributeMatcher && ((AttributeMatcher) handler).matches(selected, context)) {
               ((AttributeMatcher) handler).execute(context);
               break;
            }
         }
      } finally {
         context.exit(this);
      }
   }
}
