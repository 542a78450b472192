/*
 * Collects element text through append; on execute, writes the evaluated template as UTF-8 to the
 * context output, then runs the child elements, so their output follows it.
 */
package ValtaZa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * rsb:print: writes its text, with the values of its templates, to the output
 */
public class PrintOutput implements Validator {
   static final ElementName TYPE = new ElementName("print", "rsb:print", "api:print", "arc:print");
   private Node node;

   public PrintOutput(Node node) {
      this.node = node;
   }

   public void append(String data) {
      node.text.append(data);
   }

   @Override
   public void execute(EvalContext context) throws HttpException {
      context.setLineNumber(node.lineNumber);
      try {
         context.output.write(new ValueTemplate(node.text.toString(), node).evaluate(context).getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
         // A write failure becomes an HttpException named after the element as resolved for this
         // node.
         throw new HttpException(TYPE.resolveName(node), ConfigUtil.getMessage(e));
      }
      ElementBody.executeChildren(node, context);
   }
}
