package ValtaZa;

/**
 * The names of a keyword: local name and its rsb:, api: and arc: forms
 */
public class ElementName {
   final String localName;
   private final String[] qualifiedNames;

   public ElementName(String localName, String rsbName, String apiName, String arcName) {
      this.localName = localName;
      this.qualifiedNames = new String[] { rsbName, apiName, arcName };
   }

   /**
    * True for the local name or any qualified form
    */
   public boolean matches(String name) {
      if (localName.equalsIgnoreCase(name)) {
         return true;
      }
      for (String q : qualifiedNames) {
         if (q.equalsIgnoreCase(name)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The name the script uses for the node
    */
   public String resolveName(Node node) {
      return node == null ? qualifiedNames[0] : node.getQualifiedName();
   }

   /**
    * Registers the keywords of the language and their handlers
    */
   public static void initialize(ScriptContext context) {
      context.register(ElementBody.TYPE, ElementBody.class);
      context.register(PrintOutput.TYPE, PrintOutput.class);
      context.register(ContentRules.TYPE, ContentRules.class);
      context.register(TryElement.TYPE, TryElement.class);
      context.register(CallElement.TYPE, CallElement.class);
      context.register(CatchElement.CATCH_TYPE, CatchElement.class);
      context.register(FinallyElement.FINALLY_KEYWORD, FinallyElement.class);
      context.register(ResourceCheck.TYPE, ResourceCheck.class);
      context.register(AttributeMatcher.CASE_NAME, AttributeMatcher.class);
      context.register(AuthRule.restrictAttribute, AuthRule.class);
      context.register(SetElement.TYPE, SetElement.class);
      context.register(AttrElement.TYPE, AttrElement.class);
      context.register(PushElement.TYPE, PushElement.class);
   }
}
