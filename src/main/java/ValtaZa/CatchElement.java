package ValtaZa;

import java.util.Enumeration;

/**
 * A catch block. It runs its children only when the pending exception's code matches the code
 * pattern, and exposes the error fields through an _error row.
 */
public class CatchElement implements Validator {
   static final ElementName CATCH_TYPE = new ElementName("catch", "rsb:catch", "api:catch", "arc:catch");
   private String name = null;
   private ValueTemplate condition;
   private boolean caught = false;
   private String matchCode;
   private Row errorRow;
   private String errorTableName = null;
   private HttpException pendingException;
   private Node source;

   public CatchElement(Node grammarNode) throws ValidationException {
      this.source = grammarNode;
      this.name = CATCH_TYPE.resolveName(grammarNode);
      this.caught = false;
      Assert.assertValid(this.source.getParent());
      // A catch element may only appear as a child of one of these block elements.
      if (CallElement.TYPE.matches(this.source.getParent().getLocalName()) == false
            && TryElement.TYPE.matches(this.source.getParent().getLocalName()) == false
            && ElementBody.TYPE.matches(this.source.getParent().getLocalName()) == false
            && ElementBody.TYPE.matches(this.source.getParent().getLocalName()) == false) {
         throw new ValidationException(this.getName(), this.getName() + " is not allowed as a child of " + this.source.getParent().getQualifiedName() + ".",
               grammarNode);
      }
      int attributeCount = 0;
      // "*" is the pattern when there is no code attribute. Any attribute other than code is
      // rejected.
      this.condition = new ValueTemplate("*", this.source);
      Enumeration<?> enumeration = grammarNode.attributes.elements();
      while (enumeration.hasMoreElements()) {
         Attribute attribute = (Attribute) enumeration.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if (name.equals("code")) {
            this.condition = new ValueTemplate(value, this.source);
            attributeCount++;
         } else {
            throw new ValidationException(this.getName(), "Unknown attribute " + name + ".", this.source);
         }
      }
   }

   public boolean isCaught() {
      return caught;
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(this.source.lineNumber);
      context.enter(this);
      try {
         // Without an exception from setPendingException the block does nothing and caught stays
         // false.
         if (this.pendingException == null) {
            return;
         }
         this.caught = CatchElement.handleException(this, this.pendingException, context);
         if (this.caught) {
            try {
               Enumeration<?> enumeration = this.source.getChildren().elements();
               while (enumeration.hasMoreElements()) {
                  Node node = (Node) enumeration.nextElement();
                  Validator validator = (Validator) node.content;
                  if (validator != null) {
                     validator.execute(context);
                  }
               }
            } finally {
               // Runs even when a child throws, so the error row pushed by handleException is
               // always popped again.
               CatchElement.cleanupError(this, context);
            }
         }
      } catch (HttpException bre1) {
         context.onError(this, bre1);
         throw bre1;
      } finally {
         context.exit(this);
      }
   }

   public static boolean handleException(CatchElement catchValidator, HttpException bre, EvalContext context) throws HttpException {
      if (bre == null) {
         return false;
      }
      // A static pattern is evaluated once and cached in matchCode. A dynamic one is evaluated
      // again on every call.
      if (catchValidator.condition.isDynamic() || catchValidator.matchCode == null) {
         catchValidator.matchCode = catchValidator.condition.evaluate(context);
      }
      if (PathResolver.matchesPattern(bre.getCode(), catchValidator.matchCode)) {
         String description = bre.getMessage();
         // With no message, the stack trace doubles as the description.
         if (description == null) {
            description = PathResolver.getStackTrace(bre);
         }
         String traceString = PathResolver.getStackTrace(bre);
         Throwable rootException = bre;
         // Walks the whole cause chain, adding each inner message and trace, so the deepest cause
         // comes last in _stacktrace.
         while (rootException.getCause() != null) {
            rootException = rootException.getCause();
            traceString += System.getProperty("line.separator");
            traceString += "InnerException: " + rootException.getMessage() + System.getProperty("line.separator");
            traceString += PathResolver.getStackTrace(rootException);
         }
         Row cleanErrors = context.getCurrentRow();
         // The _error temp table and its first row are created once per element and reused on
         // later catches.
         if (catchValidator.errorRow == null || catchValidator.errorTableName == null) {
            catchValidator.errorTableName = context.createTempTable("_error");
            catchValidator.errorRow = context.getFirstRow(catchValidator.errorTableName);
         }
         catchValidator.errorRow.setValue("_description", description);
         catchValidator.errorRow.setValue("_message", description);
         catchValidator.errorRow.setValue("_code", bre.getCode());
         catchValidator.errorRow.setValue("_details", bre.getDetails());
         catchValidator.errorRow.setValue("_stacktrace", traceString);
         // The error row is linked to the row that was current before it is pushed.
         catchValidator.errorRow.setParent(cleanErrors);
         context.pushRow(catchValidator.errorRow);
         return true;
      }
      return false;
   }

   public static void cleanupError(CatchElement catchValidator, EvalContext context) throws HttpException {
      // Must pair with the pushRow in handleException. Call it only after handleException returned
      // true, or it pops another row and errorRow may be null.
      context.popRow();
      catchValidator.errorRow.setName((String) null);
      catchValidator.errorRow.clear();
   }

   public void setPendingException(HttpException pendingException) {
      // Resets caught so the result of an earlier run does not carry over.
      this.caught = false;
      this.pendingException = pendingException;
   }

   public java.lang.String getName() {
      return this.name;
   }
}
