package ValtaZa;

/**
 * Structure events of the script reader, and the compiled script they build
 */
public interface ParserEvents {
   void onElementStart(String uri, String localName, String qname, boolean empty);

   void onElementEnd(String uri, String localName, String qname, boolean empty);

   void onAttribute(String name, String value);

   void onDoctype(String type, String[] parameters);

   void onEntityDeclaration(String notation, String declaration);

   ElementBody getRootElement();

   void execute(EvalContext context) throws HttpException;
}
