/*
 * Runs a script node. It first filters by request method and by body-less AuthRule children, then
 * runs each child's Validator in document order between enter and exit on the context. getObject
 * separately builds a ScriptObject from the attributes of the first ContentRules child. attribute
 * is the shared case-insensitive lookup.
 */
package ValtaZa;

import java.util.Enumeration;

/**
 * rsb:script, the root of every script: runs its children in order; one with method="GET,POST…" runs only
 * for a request of one of those methods; a child rsb:restrict with no body is checked first, and runs nothing more
 * when it refuses
 */
public class ElementBody implements Validator {
   static final ElementName TYPE = new ElementName("script", "rsb:script", "api:script", "arc:script");
   private Node node;

   public ElementBody(Node node) {
      this.node = node;
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      String method = attribute(node, "method");
      // When both the method attribute and the request method are set and the request method is
      // not listed, the script is skipped without error. For example, method="GET,POST" with a PUT
      // request returns here. A missing attribute or request method lets it run.
      if (method != null && context.method != null && !ConfigUtil.inArray(ConfigUtil.split(method, true, ",", true), context.method, true)) {
         return;
      }
      for (Object child : node.getChildren()) {
         Object rule = ((Node) child).content;
         // Only AuthRule children with scope 0 are checked, all before any child runs. The first
         // one that refuses ends the script silently.
         if (rule instanceof AuthRule && ((AuthRule) rule).scope == 0 && !((AuthRule) rule).authorize(context)) {
            return;
         }
      }
      context.setLineNumber(node.lineNumber);
      // exit runs in finally, so the context is left even on failure. An HttpException is first
      // reported through onError and then rethrown.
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
      // Children whose content is null are skipped. Every other child must hold a Validator, or
      // the cast throws.
      for (Enumeration<?> e = node.getChildren().elements(); e.hasMoreElements();) {
         Validator validator = (Validator) ((Node) e.nextElement()).content;
         if (validator != null) {
            validator.execute(context);
         }
      }
   }

   /**
    * the rsb:info header among the children, null when the script has none
    */
   public ScriptObject getObject() {
      // Only the first ContentRules child counts. Names match ignoring case, and other attributes
      // are ignored. An "other:Version" attribute is stored under "Version", keeping the case as
      // written.
      for (Object child : node.getChildren()) {
         if (((Node) child).content instanceof ContentRules) {
            ScriptObject info = new ScriptObject();
            for (Object item : ((Node) child).attributes) {
               Attribute attribute = (Attribute) item;
               String name = attribute.getName().toLowerCase();
               if (name.equals("title")) {
                  info.name = attribute.getValue();
               } else if (name.equals("desc") || name.equals("description")) {
                  info.description = attribute.getValue();
               } else if (name.equals("methods")) {
                  info.methods = attribute.getValue();
               } else if (name.equals("prop")) {
                  info.properties2 = attribute.getValue();
               } else if (name.startsWith("other:")) {
                  info.properties.put(attribute.getName().substring(6), attribute.getValue());
               }
            }
            return info;
         }
      }
      return null;
   }

   /**
    * The first attribute whose name matches ignoring case wins; null means the attribute is
    * absent.
    */
   static String attribute(Node node, String name) {
      for (Object item : node.attributes) {
         if (((Attribute) item).getName().equalsIgnoreCase(name)) {
            return ((Attribute) item).getValue();
         }
      }
      return null;
   }
}
