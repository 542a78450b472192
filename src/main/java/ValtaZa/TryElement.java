/*
 * Runs an rsb:try element: execute records the node's line and enters the context, runs the body
 * children, offers any HttpException to the rsb:catch children in order, then runs the rsb:finally
 * children and exits the context. A catcher receives the error through setPendingException and
 * reports success through isCaught.
 */
package ValtaZa;

import java.util.Enumeration;

/**
 * rsb:try: runs its body; a coded error goes to each rsb:catch child until one catches it, and is
 * thrown on when none does; the rsb:finally children run in every case
 */
public class TryElement implements Validator {
   static final ElementName TYPE = new ElementName("try", "rsb:try", "api:try", "arc:try");
   private Node node;

   public TryElement(Node node) {
      this.node = node;
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(node.lineNumber);
      context.enter(this);
      try {
         HttpException pending = null;
         try {
            runBody(context);
         } catch (HttpException error) {
            pending = error;
         }
         // The loop condition stops at the first catcher that catches, so later rsb:catch children
         // never see that error; with no error, no catcher runs.
         for (Enumeration<?> e = node.getChildren().elements(); pending != null && e.hasMoreElements();) {
            Object handler = ((Node) e.nextElement()).content;
            if (handler instanceof CatchElement) {
               CatchElement catcher = (CatchElement) handler;
               catcher.setPendingException(pending);
               catcher.execute(context);
               if (catcher.isCaught()) {
                  pending = null;
               }
            }
         }
         if (pending != null) {
            // An uncaught error is rethrown inside the outer try, so the rsb:finally children
            // still run before it leaves.
            throw pending;
         }
      } finally {
         try {
            for (Enumeration<?> e = node.getChildren().elements(); e.hasMoreElements();) {
               Object handler = ((Node) e.nextElement()).content;
               if (handler instanceof FinallyElement) {
                  ((FinallyElement) handler).execute(context);
               }
            }
         } finally {
            // exit sits in its own finally so the context is left even when an rsb:finally child
            // throws.
            context.exit(this);
         }
      }
   }

   /**
    * Runs the children that are neither rsb:catch nor rsb:finally
    */
   protected void runBody(EvalContext context) throws HttpException {
      for (Enumeration<?> e = node.getChildren().elements(); e.hasMoreElements();) {
         Object handler = ((Node) e.nextElement()).content;
         // Content that is not a Validator is skipped, as are catch and finally handlers, which
         // execute runs itself.
         if (handler instanceof Validator && !(handler instanceof CatchElement) && !(handler instanceof FinallyElement)) {
            ((Validator) handler).execute(context);
         }
      }
   }
}
