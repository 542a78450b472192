package ValtaZa;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The state of a running script: its output, rows, temporary tables, the handlers being run and
 * the line they are at; errors reported through onError go to the error handler
 */
public class EvalContext {
   public Writer output = new StringWriter();
   public NameStack scriptStack = new NameStack();
   public ScriptLogger logger;
   public ScriptSettings settings = new ScriptSettings();
   public ErrorHandler errorHandler;
   public int lineNumber;
   private Vector<Row> rows = new Vector<>();
   private Vector<Object> running = new Vector<>();
   private Map<String, Vector<Row>> tempTables = new HashMap<>();
   private HttpException lastError;

   public void setLineNumber(int lineNumber) {
      this.lineNumber = lineNumber;
   }

   public void enter(Object handler) {
      running.addElement(handler);
   }

   public void exit(Object handler) {
      running.remove(handler);
   }

   public void onError(Object handler, HttpException error) {
      if (errorHandler != null && error != lastError) {
         lastError = error;
         errorHandler.onError(error);
      }
   }

   public Row getCurrentRow() {
      return rows.isEmpty() ? null : rows.lastElement();
   }

   public void pushRow(Row row) {
      rows.addElement(row);
   }

   public void popRow() {
      rows.removeElementAt(rows.size() - 1);
   }

   /**
    * Creates a table of one empty row and returns its name
    */
   public String createTempTable(String prefix) {
      String name = prefix + "#" + tempTables.size();
      Vector<Row> table = new Vector<>();
      table.addElement(new Row());
      tempTables.put(name, table);
      return name;
   }

   public Row getFirstRow(String table) {
      return tempTables.get(table).firstElement();
   }
}
