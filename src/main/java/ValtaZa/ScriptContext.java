package ValtaZa;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Lenient reader of script text. Elements whose prefix is rsb, api or arc are keywords and become
 * Nodes with their handlers; any other markup is passed on as text. Text is taken in parts through
 * feed(), and the line and the character position are kept.
 */
public class ScriptContext {
   public static final String NAMESPACE = "http://ops.example/ns?ScriptOps/v2/";

   public String baseUri;
   public String scriptName;
   public String path;
   public int startLine;
   public int startPosition;
   /**
    * Lines count from 1. position counts the characters consumed across all fed parts, from 0.
    */
   public int lineNumber = 1;
   public int position;
   public Node currentNode;
   private Node root;
   private ParserEvents parserEvents;
   private TextEvents textEvents;
   private boolean strictMode;
   private boolean lenient;
   private boolean navigated;
   /**
    * Text not yet consumed, kept between feed calls.
    */
   private StringBuilder pending = new StringBuilder();
   private Map<String, Class<?>> handlers = new HashMap<>();

   public ScriptContext(ParserEvents parserEvents, TextEvents textEvents) {
      this.parserEvents = parserEvents;
      this.textEvents = textEvents;
   }

   public void setStrictMode(boolean strictMode) {
      this.strictMode = strictMode;
   }

   /**
    * When lenient, a keyword with no handler is allowed and does nothing
    */
   public void setLenient(boolean lenient) {
      this.lenient = lenient;
   }

   void register(ElementName name, Class<? extends Validator> handler) {
      // Keyed by local name only, so rsb:x, api:x and arc:x share one handler. Lookups lowercase
      // the name, so a name registered with capitals is never found.
      handlers.put(name.localName, handler);
   }

   /**
    * The handler of a keyword node, null for a keyword without one
    */
   Validator createHandler(Node node) throws HttpException {
      Class<?> type = handlers.get(node.getLocalName().toLowerCase());
      if (type == null) {
         if (lenient) {
            return null;
         }
         throw new ValidationException("rsb:parse", "Unknown keyword " + node.getQualifiedName() + ".", node);
      }
      // Restrictable handlers are made later in completeNode, once the children exist. A null here
      // therefore does not mean the keyword is unknown.
      return Restrictable.class.isAssignableFrom(type) ? null : newHandler(type, node);
   }

   /**
    * Makes the handler of a Restrictable keyword once its children are known, and hands it each child
    */
   private void completeNode(Node node) throws HttpException {
      Class<?> type = handlers.get(node.getLocalName().toLowerCase());
      if (type != null && Restrictable.class.isAssignableFrom(type)) {
         node.content = newHandler(type, node);
         // Loops over a copy of the children, so the loop does not rely on the node's list staying
         // unchanged while the handler takes them.
         for (Object child : new Vector<Object>(node.getChildren())) {
            ((Restrictable) node.content).addChild((Node) child);
         }
      }
   }

   private Validator newHandler(Class<?> type, Node node) throws HttpException {
      try {
         // Each handler class needs a public constructor taking the Node.
         return (Validator) type.getConstructor(Node.class).newInstance(node);
      } catch (InvocationTargetException e) {
         // A handler's own HttpException passes through unchanged. Any other constructor failure
         // becomes an rsb:parse error with its message.
         if (e.getCause() instanceof HttpException) {
            throw (HttpException) e.getCause();
         }
         throw new HttpException("rsb:parse", ConfigUtil.getMessage(e.getCause()));
      } catch (ReflectiveOperationException e) {
         throw new HttpException("rsb:parse", ConfigUtil.getMessage(e));
      }
   }

   /**
    * Reads the text; a construct cut at the end waits for the next part
    */
   public void feed(String text) throws HttpException {
      pending.append(text);
      int i = 0;
      while (i < pending.length()) {
         int lt = pending.indexOf("<", i);
         // Text before the next '<', or to the end when there is none, goes out at once. A run of
         // text split between two parts therefore arrives as two onText calls.
         if (lt != i) {
            int end = lt < 0 ? pending.length() : lt;
            textEvents.onText(decode(pending.substring(i, end)));
            i = advance(i, end);
            continue;
         }
         int close = findClose(i);
         // The unfinished construct stays in pending, from its '<', until a later feed completes
         // it.
         if (close < 0) {
            break;
         }
         String token = pending.substring(i, close);
         if (token.startsWith("<!--")) {
            textEvents.onComment(token.substring(4, token.length() - 3));
         } else if (token.startsWith("<![CDATA[")) {
            textEvents.onCdata(token.substring(9, token.length() - 3));
         } else if (token.startsWith("<?")) {
            textEvents.emitProcessingInstruction(token.substring(2, token.length() - 2));
         } else if (token.startsWith("<!")) {
            textEvents.emitDeclaration(token.substring(2, token.length() - 1));
         } else if (!readTag(token)) {
            // Markup that is not a keyword tag goes out as raw text, its entities not decoded.
            textEvents.onText(token);
         }
         i = advance(i, close);
      }
      // Only the consumed prefix is dropped; an unfinished construct remains for the next part.
      pending.delete(0, i);
   }

   /**
    * Moves to the element at the given path of a complete document, such as /rsb:script/rsb:info; "/" is the top element
    */
   public void navigate(String path) throws HttpException {
      // Needs a complete document: a root, nothing but whitespace left unread, and no open
      // element. After one navigate, currentNode is the found node, so that last check is skipped
      // on later calls.
      if ((currentNode != null && !navigated) || root == null || pending.toString().trim().length() > 0) {
         throw new HttpException("rsb:parse", "Line " + lineNumber + ": the script ends inside an element.");
      }
      navigated = true;
      Node node = root;
      // The first step is matched against the root itself, and later steps against the previous
      // match's children. Names match by qualified name, ignoring case, so /RSB:SCRIPT finds
      // rsb:script.
      Vector<?> candidates = new Vector<Object>(java.util.List.of(root));
      for (String name : path.split("/")) {
         // Empty steps from leading, trailing or doubled slashes are skipped, so "/" selects the
         // root.
         if (name.length() == 0) {
            continue;
         }
         node = null;
         for (Object child : candidates) {
            // The first child with the name wins.
            if (((Node) child).getQualifiedName().equalsIgnoreCase(name)) {
               node = (Node) child;
               break;
            }
         }
         if (node == null) {
            throw new HttpException("rsb:parse", "The script has no element " + path + ".");
         }
         candidates = node.getChildren();
      }
      currentNode = node;
   }

   private int advance(int from, int to) {
      for (int i = from; i < to; i++) {
         if (pending.charAt(i) == '\n') {
            lineNumber++;
         }
      }
      position += to - from;
      return to;
   }

   /**
    * End of the construct starting at '<', or -1 when it is not complete yet
    */
   private int findClose(int start) {
      String[][] delimited = { { "<!--", "-->" }, { "<![CDATA[", "]]>" }, { "<?", "?>" } };
      for (String[] d : delimited) {
         // Comments, CDATA and processing instructions end only at their own closing delimiter, so
         // a '>' inside them does not end them.
         if (pending.indexOf(d[0], start) == start) {
            int end = pending.indexOf(d[1], start + d[0].length());
            return end < 0 ? -1 : end + d[1].length();
         }
      }
      char quote = 0;
      for (int i = start + 1; i < pending.length(); i++) {
         char c = pending.charAt(i);
         if (quote != 0) {
            // A '>' inside a quoted attribute value does not end the tag.
            quote = c == quote ? 0 : quote;
         } else if (c == '"' || c == '\'') {
            quote = c;
         } else if (c == '>') {
            return i + 1;
         } else if (c == '<') {
            // A '<' outside quotes ends the token before it. So "<a <b>" yields "<a" alone, which
            // is then passed on as text.
            return i;
         }
      }
      return -1;
   }

   /**
    * Handles a keyword tag; false when the token is not one
    */
   private boolean readTag(String token) throws HttpException {
      boolean endTag = token.startsWith("</");
      boolean empty = token.endsWith("/>");
      if (!token.endsWith(">")) {
         return false;
      }
      String inner = token.substring(endTag ? 2 : 1, token.length() - (empty ? 2 : 1)).trim();
      int nameEnd = 0;
      while (nameEnd < inner.length() && !Character.isWhitespace(inner.charAt(nameEnd))) {
         nameEnd++;
      }
      String qname = inner.substring(0, nameEnd);
      int colon = qname.indexOf(':');
      // Prefixes compare ignoring case. A name without a colon has an empty prefix and is not a
      // keyword.
      String prefix = colon < 0 ? "" : qname.substring(0, colon).toLowerCase();
      if (!prefix.equals("rsb") && !prefix.equals("api") && !prefix.equals("arc")) {
         return false;
      }
      String localName = qname.substring(colon + 1);
      if (endTag) {
         // An end tag must close the innermost open keyword. Non-keyword markup between them is
         // not tracked.
         if (currentNode == null || !currentNode.getQualifiedName().equalsIgnoreCase(qname)) {
            throw new HttpException("rsb:parse", "Line " + lineNumber + ": unexpected end tag </" + qname + ">"
                  + (currentNode == null ? "." : "; </" + currentNode.getQualifiedName() + "> was expected."));
         }
         parserEvents.onElementEnd(NAMESPACE, localName, qname, false);
         // The end event fires before completeNode, so a Restrictable handler is made after
         // listeners have seen the whole element.
         completeNode(currentNode);
         currentNode = currentNode.getParent();
         return true;
      }
      // Once the first top element has closed, any further keyword start tag is an error.
      if (currentNode == null && root != null) {
         throw new HttpException("rsb:parse", "Line " + lineNumber + ": the script has more than one top element.");
      }
      Vector<Attribute> attributes = new Vector<>();
      Vector<Attribute> namespaces = new Vector<>();
      readAttributes(inner.substring(nameEnd), attributes, namespaces);
      parserEvents.onElementStart(NAMESPACE, localName, qname, empty);
      for (Attribute a : attributes) {
         parserEvents.onAttribute(a.getName(), a.getValue());
      }
      // position has not advanced past this token yet, so the node spans from its '<' to just
      // after its '>'.
      Node node = new Node(currentNode, NAMESPACE, qname, prefix, localName, attributes, namespaces, position, position + token.length(), this,
            lineNumber);
      if (currentNode == null) {
         root = node;
      } else {
         currentNode.addChild(node);
      }
      currentNode = node;
      // A self-closing tag opens and closes at once: an end event marked empty, then completeNode.
      if (empty) {
         parserEvents.onElementEnd(NAMESPACE, localName, qname, true);
         completeNode(node);
         currentNode = node.getParent();
      }
      return true;
   }

   private void readAttributes(String text, Vector<Attribute> attributes, Vector<Attribute> namespaces) throws HttpException {
      int i = 0;
      while (true) {
         while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
         }
         if (i >= text.length()) {
            return;
         }
         // The name runs up to the next '='. A name without a value, or an unquoted value, is an
         // error.
         int eq = text.indexOf('=', i);
         int valueStart = eq + 1;
         while (eq > 0 && valueStart < text.length() && Character.isWhitespace(text.charAt(valueStart))) {
            valueStart++;
         }
         if (eq < 0 || valueStart >= text.length() || (text.charAt(valueStart) != '"' && text.charAt(valueStart) != '\'')) {
            throw new HttpException("rsb:parse", "Line " + lineNumber + ": malformed attribute in " + text.trim() + ".");
         }
         // The value ends at the next quote of the same kind, so the other kind may appear inside,
         // as in a="it's".
         int valueEnd = text.indexOf(text.charAt(valueStart), valueStart + 1);
         if (valueEnd < 0) {
            throw new HttpException("rsb:parse", "Line " + lineNumber + ": unterminated attribute value.");
         }
         String name = text.substring(i, eq).trim();
         Attribute attribute = new Attribute(name, decode(text.substring(valueStart + 1, valueEnd)));
         (name.equals("xmlns") || name.startsWith("xmlns:") ? namespaces : attributes).addElement(attribute);
         i = valueEnd + 1;
      }
   }

   /**
    * Replaces the XML character references and the five predefined entities
    */
   private static String decode(String text) {
      if (text.indexOf('&') < 0) {
         return text;
      }
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < text.length(); i++) {
         int semi = text.indexOf(';', i);
         // An '&' with no later ';' is kept as written.
         if (text.charAt(i) == '&' && semi > i) {
            String entity = text.substring(i + 1, semi);
            // Unknown names such as &nbsp; are kept as written.
            String value = entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&"
                  : entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : null;
            try {
               if (value == null && entity.startsWith("#x")) {
                  value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
               } else if (value == null && entity.startsWith("#")) {
                  value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
               }
            } catch (IllegalArgumentException e) {
               value = null;
            }
            if (value != null) {
               out.append(value);
               i = semi;
               continue;
            }
         }
         out.append(text.charAt(i));
      }
      return out.toString();
   }
}
