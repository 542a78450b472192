package ValtaZa;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The state of a running script: its output, rows, temporary tables, the handlers being run and
 * the line they are at; errors reported through onError go to the error handler
 */
public class EvalContext {
   public OutputStream output = new ByteArrayOutputStream();
   /**
    * the options of the request, separated by commas
    */
   public String options;
   /**
    * the method of the request the script answers (GET, POST, MERGE, DELETE, GETDELETED); null runs every section
    */
   public String method;
   /**
    * the named items of the request, such as _httpheaders and _profile
    */
   public Map<String, Row> items = new HashMap<>();
   public NameStack scriptStack = new NameStack();
   public ScriptLogger logger;
   public ScriptSettings settings = new ScriptSettings();
   public ErrorHandler errorHandler;
   public int lineNumber;
   private Vector<Row> rows = new Vector<>();
   private Vector<Object> running = new Vector<>();
   private Map<String, Vector<Row>> tempTables = new HashMap<>();
   private HttpException lastError;
   private EvalContext root;
   /**
    * the table sources of the script, by qualified name
    */
   public Map<String, TableSource> sources = new HashMap<>();
   private Row primary;
   private Row input;
   private Row secondary;
   private PushHandler pushHandler;
   private Map<String, Object> objects = new HashMap<>();

   /**
    * This is the script line being run. Nothing here resets it.
    */
   public void setLineNumber(int lineNumber) {
      this.lineNumber = lineNumber;
   }

   public void enter(Object handler) {
      running.addElement(handler);
   }

   /**
    * Only the first equal entry is removed, so a handler entered twice needs two exits.
    */
   public void exit(Object handler) {
      running.remove(handler);
   }

   /**
    * Each error is reported once even when handlers pass it on again. Only the last one is
    * remembered, so an earlier error passed again after another is reported again.
    */
   public void onError(Object handler, HttpException error) {
      if (errorHandler != null && error != lastError) {
         lastError = error;
         errorHandler.onError(error);
      }
   }

   /**
    * a context of the same root that writes to the output and has the options given
    */
   public EvalContext createChild(EvalContext root, OutputStream output, String options) {
      // The child shares the logger, error handler, script stack and the object map itself with
      // this context, so storeObject on either is seen by both. Rows, items, sources, temp tables
      // and settings start new, and the push handler starts unset.
      EvalContext child = new EvalContext();
      child.root = root;
      child.output = output;
      child.options = options;
      child.logger = logger;
      child.errorHandler = errorHandler;
      child.objects = objects;
      child.scriptStack = scriptStack;
      return child;
   }

   public EvalContext getRoot() {
      // A context made without a root is its own root.
      return root != null ? root : this;
   }

   public TableSource findSource(String qualifiedName) {
      return sources.get(qualifiedName);
   }

   /**
    * hands the item to the push handler
    */
   public void addItem(Row item) throws HttpException {
      // A push handler must be set first, by setPushHandler or by a running operation.
      pushHandler.push(this, item);
   }

   public Row getRecord(String name) {
      return items.get(name);
   }

   public Row getCurrentRow() {
      return rows.isEmpty() ? null : rows.lastElement();
   }

   public void pushRow(Row row) {
      rows.addElement(row);
   }

   public void popRow() {
      // This must pair with pushRow. On an empty stack removeElementAt throws.
      rows.removeElementAt(rows.size() - 1);
   }

   /**
    * Creates a table of one empty row and returns its name
    */
   public String createTempTable(String prefix) {
      // The number counts all tables made so far, whatever their prefix: t gives t#0, then u gives
      // u#1. Tables are never removed, so names do not repeat.
      String name = prefix + "#" + tempTables.size();
      Vector<Row> table = new Vector<>();
      table.addElement(new Row());
      tempTables.put(name, table);
      return name;
   }

   /**
    * the inputs of the running operation; outside one, the current row
    */
   public Row getPrimary() {
      return primary != null ? primary : getCurrentRow();
   }

   /**
    * the item the running operation writes and pushes; outside one, the current row (an empty one when there is none)
    */
   public Row getInput() {
      // With no row at all, each call returns a new empty Row, so values written to it are not
      // kept.
      return input != null ? input : getCurrentRow() != null ? getCurrentRow() : new Row();
   }

   public Row getSecondary() {
      return secondary;
   }

   public PushHandler getPushHandler() {
      return pushHandler;
   }

   public void setPushHandler(PushHandler pushHandler) {
      this.pushHandler = pushHandler;
   }

   public Object lookupObject(String name) {
      return objects.get(name);
   }

   public Object resolveObject(String name) throws HttpException {
      // containsKey, not a null test, so a name stored with null is found and returns null.
      if (!objects.containsKey(name)) {
         throw new HttpException("rsb:call", "The object " + name + " is not set.");
      }
      return objects.get(name);
   }

   public void storeObject(String name, Object value) {
      objects.put(name, value);
   }

   public void runById(String id, Row inputItem, PushHandler callback, Row output, Row secondaryItem) throws HttpException {
      runOperation(new OperationRef(this, null, id).create(), inputItem, callback, output, secondaryItem);
   }

   /**
    * Runs the operation with inputItem as its inputs (else the current row), output as the item it writes,
    * and the callback (else the handler in place) taking what it pushes
    */
   public void runOperation(Operation op, Row inputItem, PushHandler callback, Row output, Row secondaryItem) throws HttpException {
      // The caller's state is saved so the finally block restores it, even when the operation
      // throws. That lets operations nest.
      Row savedPrimary = primary;
      Row savedInput = input;
      Row savedSecondary = secondary;
      PushHandler savedHandler = pushHandler;
      primary = inputItem != null ? inputItem : getCurrentRow();
      input = output != null ? output : new Row();
      secondary = secondaryItem;
      // A null callback keeps the handler in place, so pushes reach the caller's handler.
      pushHandler = callback != null ? callback : pushHandler;
      try {
         // Any operation that is not a SchemaOperation is cast to TextReader. Another type fails
         // the cast and comes out as an rsb:call HttpException.
         ConnectionConfig config = new RssOperations(this);
         if (op instanceof SchemaOperation) {
            ((SchemaOperation) op).execute(config);
         } else {
            ((TextReader) op).initialize(config);
            ((TextReader) op).execute();
         }
      } catch (HttpException e) {
         // HttpException passes through as is. Other exceptions are wrapped with their message.
         throw e;
      } catch (Exception e) {
         throw new HttpException("rsb:call", ConfigUtil.getMessage(e));
      } finally {
         primary = savedPrimary;
         input = savedInput;
         secondary = savedSecondary;
         pushHandler = savedHandler;
      }
   }

   /**
    * Runs the operation and returns copies of the items it pushed
    */
   public Vector<Row> executeOperation(OperationRef op, Row inputItem, Row auxItem, Row secondaryItem) throws HttpException {
      Vector<Row> results = new Vector<>();
      // auxItem, when given, takes the place of secondaryItem.
      runOperation(op.create(), inputItem, (session, item) -> results.add(Row.copy(item, true)), null, auxItem != null ? auxItem : secondaryItem);
      return results;
   }

   public Row getFirstRow(String table) {
      // An unknown name gives null and fails here. A table from createTempTable always has a first
      // row.
      return tempTables.get(table).firstElement();
   }
}
