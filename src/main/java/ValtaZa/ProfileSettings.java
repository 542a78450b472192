package ValtaZa;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Named settings over a row: in the order they were first set, names ignoring case, several values a name
 */
public class ProfileSettings {
  protected final Row item;
  private Map<String, Integer> columnMap;
  private boolean flushPending;

  public ProfileSettings() {
    this(new Row());
  }

  public ProfileSettings(Row item) {
    this.item = item;
  }

  /**
   * the first value of the name, null when it has none; name#n is the n-th value (from 1) of name
   */
  public String getValue(String name) {
    return item.getValue(name);
  }

  /**
   * replaces the values of the name with this one
   */
  public void setValue(String name, String value) {
    item.setValue(name, value);
  }

  public void addValue(String name, String value) {
    item.addValue(name, value);
  }

  public int getValueCount(String name) {
    return item.getValues(name).size();
  }

  /**
   * the value at the index, null past the last
   */
  public String getIndexedValue(String name, int index) {
    List<String> values = item.getValues(name);
    return index < values.size() ? values.get(index) : null;
  }

  /**
   * removes the values of the name; "*" removes them all
   */
  public void remove(String name) {
    if (name.equals("*")) {
      item.clear();
    } else {
      item.remove(name);
    }
  }

  public List<String> getKeys() {
    return item.getNames();
  }

  /**
   * the names that fit the glob
   */
  public String[] getNames(String pattern) {
    return getKeys().stream().filter(name -> ConfigUtil.matchesPattern(name, pattern)).toArray(String[]::new);
  }

  /**
   * the names, separated by commas
   */
  public String getKeyString() {
    return String.join(",", getKeys());
  }

  /**
   * keeps the values whose names fit the glob
   */
  public void select(String pattern) {
    for (String name : getKeys()) {
      if (!ConfigUtil.matchesPattern(name, pattern)) {
        remove(name);
      }
    }
  }

  /**
   * removes every value, then takes the row data given
   */
  public void resetRows(Vector rowData) {
    remove("*");
    if (rowData != null) {
      setRowData(rowData);
    }
  }

  /**
   * the index in the row data of each name
   */
  public void setColumnMap(Map<String, Integer> columnMap) {
    this.columnMap = columnMap;
  }

  /**
   * sets each name of the column map to its value in the row data, in column order
   */
  public void setRowData(Vector rowData) {
    columnMap.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(
        e -> setValue(e.getKey(), e.getValue() < rowData.size() ? (String) rowData.get(e.getValue()) : null));
  }

  /**
   * whether the values wait to be pushed
   */
  public void setFlushPending(boolean flushPending) {
    this.flushPending = flushPending;
  }
}
