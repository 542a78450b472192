package ValtaZa;

/**
 * rsb:info: describes the script; its content is not run and its text is not printed
 */
public class ContentRules implements Validator {
   static final ElementName TYPE = new ElementName("info", "rsb:info", "api:info", "arc:info");

   public ContentRules(Node node) {
   }

   @Override
   public void execute(EvalContext context) {
   }
}
