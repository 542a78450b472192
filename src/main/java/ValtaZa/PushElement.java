package ValtaZa;

/**
 * rsb:push: hands a copy of the current row to the push handler of the run
 */
public class PushElement implements Validator {
   static final ElementName TYPE = new ElementName("push", "rsb:push", "api:push", "arc:push");
   private Node node;

   public PushElement(Node node) {
      this.node = node;
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(node.lineNumber);
      ElementBody.executeChildren(node, context);
      context.addItem(Row.copy(context.getInput(), true));
   }
}
