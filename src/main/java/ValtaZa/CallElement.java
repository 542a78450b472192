package ValtaZa;

/**
 * rsb:call op="name": runs the operation with the current row as its input; the body runs once for each
 * item it pushes, that item being the current row; rsb:catch and rsb:finally children act as in rsb:try
 */
public class CallElement extends TryElement implements PushHandler {
   static final ElementName TYPE = new ElementName("call", "rsb:call", "api:call", "arc:call");
   private ValueTemplate op;

   public CallElement(Node node) {
      super(node);
      for (Object attribute : node.attributes) {
         if (((Attribute) attribute).getName().equalsIgnoreCase("op")) {
            op = new ValueTemplate(((Attribute) attribute).getValue(), node);
         }
      }
   }

   @Override
   protected void runBody(EvalContext context) throws HttpException {
      PushHandler previous = context.getPushHandler();
      context.setPushHandler(this);
      try {
         new RssOperations(context).callById(op == null ? null : op.evaluate(context));
      } finally {
         context.setPushHandler(previous);
      }
   }

   @Override
   public void push(EvalContext session, Row item) throws HttpException {
      session.pushRow(item);
      try {
         super.runBody(session);
      } finally {
         session.popRow();
      }
   }
}
