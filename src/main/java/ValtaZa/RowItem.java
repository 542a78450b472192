package ValtaZa;

import java.util.Map;

/**
 * A result row as a script item: each column name holds its value
 */
public class RowItem extends Row
{
    public RowItem(String name, TableRow row)
    {
        setName(name);
        row.columns.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(
            e -> setValue(e.getKey(), e.getValue() < row.values.size() ? (String) row.values.get(e.getValue()) : null));
    }
}
