package ValtaZa;

import java.util.Vector;

/**
 * Builds a node tree from script text through parser callbacks. Loose text, declarations and
 * processing instructions become rsb:print children.
 */
public class ScriptParser implements ParserEvents, TextEvents {
   private PrintOutput printer;
   private String errors;
   private Node printSource;
   public Node rootNode = null;
   public ElementBody rootElement = null;
   private String scriptPath;
   private String scriptName = null;
   // Whether to wrap the script in an <rsb:script> root element with namespace declarations.
   public boolean wrapScript = true;
   private ScriptContext context;
   private StringBuffer textBuffer = new StringBuffer();
   private boolean textPending = false;
   private String scriptBody = ""; // body without prefix and postfix
   private boolean strictMode = false;
   // Character encoding used to read the script file; empty uses the default read mode.
   private String encoding = null;
   private String defaultValue = null;
   private String prefix = null;
   private boolean preserveText = true;

   /**
    * The path is resolved without an evaluation context, and the name comes from the resolved
    * path. A null path leaves both null, so parseFile throws.
    */
   public ScriptParser(String scriptPath) {
      super();
      if (scriptPath != null) {
         this.scriptPath = PathResolver.resolvePath((EvalContext) null, scriptPath);
         this.scriptName = PathResolver.getFileName(this.scriptPath);
      }
      this.printSource = null;
      this.printer = null;
   }

   /**
    * Path and name are stored as given, without resolving.
    */
   public ScriptParser(String scriptPath, String scriptName) {
      super();
      this.scriptPath = scriptPath;
      this.scriptName = scriptName;
      this.printSource = null;
      this.printer = null;
   }

   @Override
   public ElementBody getRootElement() {
      return this.rootElement;
   }

   @Override
   public void execute(EvalContext scriptContext) throws HttpException {
      // Seeds these items, including the empty-named one, before the script runs. Existing entries
      // are kept.
      for (String item : new String[] {"_httpheaders", "_response", ""}) {
         scriptContext.items.putIfAbsent(item, new Row());
      }
      try {
         if (this.scriptName != null) {
            // The push and the pop in finally both depend on scriptName being non-null, so the
            // stack stays balanced when the root throws.
            scriptContext.scriptStack.push(this.scriptName);
         }
         if (this.rootElement != null) {
            this.rootElement.execute(scriptContext);
         }
      } finally {
         if (this.scriptName != null) {
            scriptContext.scriptStack.pop();
         }
      }
   }

   private void decodeText(String scriptFile) throws HttpException {
      String scriptText;
      // A null or empty encoding reads with the default mode.
      if (PathResolver.isNullOrEmpty(this.encoding)) {
         scriptText = PathResolver.readFile(null, scriptFile, ReadMode.DEFAULT);
      } else {
         scriptText = PathResolver.readFileWithEncoding((ConnectionConfig) null, scriptFile, this.encoding);
      }
      // The file path serves as the base URI.
      this.parse(this.scriptName, scriptFile, scriptText, (String) null, (String) null);
   }

   private void flushText() {
      // Emits only up to the last line break and drops the break and any partial line after it;
      // \r\n counts as one break. For example, "a\nb" emits "a", and text with no break is emitted
      // whole.
      int lineBreakIndex = this.textBuffer.lastIndexOf("\n");
      String data = null;
      if (lineBreakIndex != -1) {
         if (lineBreakIndex > 0 && this.textBuffer.charAt(lineBreakIndex - 1) == '\r') {
            lineBreakIndex--;
         }
         data = this.textBuffer.substring(0, lineBreakIndex);
      } else {
         data = this.textBuffer.toString();
      }
      this.emitText(data);
   }

   private void emitText(String data) {
      try {
         Node parentNode = this.context.currentNode;
         // Text with no current node is dropped.
         if (parentNode == null) {
            return;
         }
         // Consecutive text under the same parent goes to the same print element.
         if (this.printSource == parentNode && this.printer != null) {
            this.printer.append(data);
            return;
         }
         Node child = new Node(parentNode, "http://ops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1,
               this.context, this.context.lineNumber);
         child.text.append(data);
         Assert.assertValid(child);
         parentNode.addChild(child);
         this.printSource = parentNode;
         this.printer = (PrintOutput) child.content;
      } catch (HttpException bre) {
         // Errors are collected here and raised by parse once feeding ends.
         this.errors += "Code: " + bre.getCode() + "\nMessage: " + ConfigUtil.getMessage(bre) + "\n";
      }
   }

   @Override
   public void onText(String value) {
      // Text is emitted at once and the buffer cleared, so flushText later sees only what
      // appendRaw added since.
      if (this.preserveText && value != null && value.length() != 0) {
         this.textBuffer.append(value);
         this.emitText(this.textBuffer.toString());
         this.textPending = true;
         this.textBuffer.setLength(0);
      }
   }

   @Override
   public void onComment(String value) {
   }

   @Override
   public void onElementEnd(String uri, String localName, String qname, boolean empty) {
      if (this.textPending && this.preserveText) {
         this.flushText();
      }
      // Reset at every end tag, so the suppression started by a ContentRules element ends at the
      // next end tag, even a nested one.
      this.preserveText = true;
      this.textBuffer.setLength(0);
      this.textPending = false;
      Node parentNode = this.context.currentNode;
      try {
         Assert.assertValid(parentNode);
         if (this.printer != null) {
            // Clearing the printer makes text after an end tag start a new print element.
            this.printer = null;
         }
      } catch (HttpException bre) {
         this.errors += bre.getCode() + " -- " + bre.getDetails() + " -- " + ConfigUtil.getMessage(bre) + "\n";
      }
   }

   @Override
   public void onCdata(String value) {
   }

   @Override
   public void onEntity(int level, String entity) {
   }

   @Override
   public void onDoctype(String type, String[] parameters) {
   }

   @Override
   public void appendRaw(String data) {
      this.textBuffer.append(data);
   }

   @Override
   public void emitDeclaration(String data) {
      if (data == null || data.length() == 0) {
         return;
      }
      Node parentNode = this.context.currentNode;
      if (parentNode == null) {
         return;
      }
      try {
         Node child = new Node(parentNode, "http://ops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1,
               this.context, this.context.lineNumber);
         // The declaration is re-emitted as literal text; for example, data "DOCTYPE x" prints
         // "<!DOCTYPE x>".
         child.text.append("<!" + data + ">");
         Assert.assertValid(child);
         parentNode.addChild(child);
      } catch (HttpException bre) {
         this.errors += "Code: " + bre.getCode() + "\nMessage: " + ConfigUtil.getMessage(bre) + "\n";
      }
      this.textPending = true;
   }

   @Override
   public void emitProcessingInstruction(String data) {
      if (data == null || data.length() == 0) {
         return;
      }
      Node parentNode = this.context.currentNode;
      if (parentNode == null) {
         return;
      }
      try {
         Node child = new Node(parentNode, "http://ops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1,
               this.context, this.context.lineNumber);
         // The instruction is re-emitted as literal text; for example, data "x y" prints "<?x
         // y?>".
         child.text.append("<?" + data + "?>");
         Assert.assertValid(child);
         parentNode.addChild(child);
      } catch (HttpException bre) {
         this.errors += "Code: " + bre.getCode() + "\nMessage: " + ConfigUtil.getMessage(bre) + "\n";
      }
      this.textPending = true;
   }

   @Override
   public void onEntityDeclaration(String notation, String declaration) {
   }

   @Override
   public void onElementStart(String uri, String localName, String qname, boolean empty) {
      if (this.textPending && this.preserveText) {
         this.flushText();
      }
      // Text inside a ContentRules element is not kept.
      if (ContentRules.TYPE.matches(localName)) {
         this.preserveText = false;
      }
      this.textBuffer.setLength(0);
      this.textPending = false;
   }

   @Override
   public void onAttribute(String name, String value) {
   }

   public boolean fileExists() {
      if (this.scriptPath == null || this.scriptPath.equals("")) {
         return false;
      }
      // Any exception from the check counts as the file not existing.
      FileAccess fileAccess = new FileCheck(null);
      try {
         return fileAccess.exists(this.scriptPath, "");
      } catch (Exception ex) {
         return false;
      }
   }

   public void parseFile() throws HttpException {
      if (this.scriptPath == null || this.scriptPath.equals("")) {
         throw new HttpException("rsb:parse", "The script filename should be specified.");
      }
      if (!this.fileExists()) {
         throw new HttpException("rsb:parse", "The file '" + this.scriptPath + "' does not exist.");
      }
      this.decodeText(this.scriptPath);
   }

   public void parse(String scriptName, String baseUri, String scriptText, String prefixString, String postfixString) throws HttpException {
      try {
         this.scriptName = scriptName;
         // Each parse gets a fresh context and an empty error list.
         this.context = new ScriptContext(this, this);
         this.context.setStrictMode(this.strictMode);
         this.context.setLenient(true);
         if (baseUri == null) {
            baseUri = "";
         }
         this.context.baseUri = baseUri;
         this.context.path = this.scriptPath;
         this.context.scriptName = scriptName;
         ElementName.initialize(this.context);
         this.errors = "";
         this.scriptBody = scriptText;
         // Both prefix spellings map to the same namespace, so rsb: and RSB: elements resolve
         // alike.
         if (this.wrapScript) {
            this.context.feed("<rsb:script xmlns:rsb=\"http://ops.example/ns?ScriptOps/v2/\" xmlns:RSB=\"http://ops.example/ns?ScriptOps/v2/\">");
         }
         if (prefixString != null) {
            this.context.feed(prefixString);
         }
         // Positions reported for the script body start after the prefix.
         this.context.startLine = this.context.lineNumber - 1;
         this.context.startPosition = this.context.position;
         this.preserveText = true;
         this.context.feed(scriptText);
         if (postfixString != null) {
            this.context.feed(postfixString);
         }
         if (this.wrapScript) {
            this.context.feed("</rsb:script>");
         }
         // All errors collected while feeding surface as one exception.
         if (!this.errors.equals("")) {
            throw new HttpException("rsb:parse", "\n" + this.errors);
         }
         this.resolveRoot();
         if (this.rootElement == null) {
            throw new HttpException("rsb:parse", "The RSBScript being parsed is not a well structured XML document.");
         }
      } catch (Exception ex) {
         // This also catches the exceptions thrown above, so their messages are wrapped again
         // after the collected errors.
         throw new HttpException("rsb:parse", "\n" + this.errors + "\n " + ConfigUtil.getMessage(ex));
      }
   }

   private void resolveRoot() throws HttpException {
      this.context.navigate("/");
      this.rootNode = this.context.currentNode;
      // The root node's content must be an ElementBody, or the cast throws.
      this.rootElement = (ElementBody) this.rootNode.content;
   }
}
