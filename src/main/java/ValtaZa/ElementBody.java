package ValtaZa;

import java.util.Enumeration;

/**
 * rsb:script, the root of every script: runs its children in order
 */
public class ElementBody implements Validator {
   static final ElementName TYPE = new ElementName("script", "rsb:script", "api:script", "arc:script");
   private Node node;

   public ElementBody(Node node) {
      this.node = node;
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(node.lineNumber);
      context.enter(this);
      try {
         executeChildren(node, context);
      } catch (HttpException e) {
         context.onError(this, e);
         throw e;
      } finally {
         context.exit(this);
      }
   }

   static void executeChildren(Node node, EvalContext context) throws HttpException {
      for (Enumeration<?> e = node.getChildren().elements(); e.hasMoreElements();) {
         Validator validator = (Validator) ((Node) e.nextElement()).content;
         if (validator != null) {
            validator.execute(context);
         }
      }
   }
}
