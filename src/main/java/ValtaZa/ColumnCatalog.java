package ValtaZa;

import java.util.ArrayList;

/**
 * The columns of a table or query
 */
public class ColumnCatalog extends ArrayList<ColumnMeta> {
  public ColumnMeta find(String name) {
    for (ColumnMeta column : this) {
      if (name.equalsIgnoreCase(column.getValue("ColumnName"))) {
        return column;
      }
    }
    return null;
  }
}
