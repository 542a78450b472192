package ValtaZa;

import java.util.Map;
import java.util.Vector;

/**
 * The values of a result row and the index of each column name
 */
public class TableRow
{
    final Map<String, Integer> columns;
    final Vector values;

    public TableRow(boolean schema, Map columns, Vector values, Object source)
    {
        this.columns = columns;
        this.values = values;
    }
}
