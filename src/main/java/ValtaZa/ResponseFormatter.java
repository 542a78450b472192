package ValtaZa;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Writes the items of a response in a format. The caller sets the columns (useColumnList and columnList),
 * the columns to keep (columnFilter, empty for all), display names and value formats, and whether the
 * header shows the raw column names.
 */
public abstract class ResponseFormatter {
  public boolean useColumnList;
  public Map<String, String> columnFilter = new HashMap<>();
  public boolean rawColumnNames;
  public Vector<String> columnList = new Vector<>();
  public Map<String, String> displayNames = new HashMap<>();
  public Map<String, String> formats = new HashMap<>();

  public Vector getColumnList() {
    return columnList;
  }

  public String getDisplayName(String column) {
    return displayNames.get(column);
  }

  /**
   * the formatter of the column's values, as in a template: "trim" or "dateinterval(day)"; null for none
   */
  public String getFormat(String column) {
    return formats.get(column);
  }

  /**
   * the value passed through the script engine's formatter
   */
  public String applyFormat(String value, String format) throws ConfigException {
    EvalContext context = new EvalContext();
    Row row = new Row();
    row.setValue("value", value);
    context.pushRow(row);
    return new ValueTemplate("[value | " + format + "]", null).evaluate(context);
  }

  public void initialize(EvalContext context) throws ConfigException {
  }

  public abstract void writeRecord(EvalContext context, Row record) throws ConfigException;
}
