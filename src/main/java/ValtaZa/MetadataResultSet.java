package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over rows of values added in column order
 */
public class MetadataResultSet implements ResultSetSource
{
    private final ColumnMeta[] columns;
    private final List<Object[]> rows = new ArrayList<>();
    private int index = -1;

    public MetadataResultSet(ColumnMeta[] columns, PacketException source)
    {
        this.columns = columns;
    }

    public void addRow(Object[] row)
    {
        rows.add(row);
    }

    /**
     * a cursor over the same rows, before the first
     */
    public MetadataResultSet reopen()
    {
        MetadataResultSet copy = new MetadataResultSet(columns, null);
        copy.rows.addAll(rows);
        return copy;
    }

    public boolean next()
    {
        return ++index < rows.size();
    }

    public Object getObject(int colIdx)
    {
        return rows.get(index)[colIdx];
    }

    public ColumnMeta[] getColumns()
    {
        return columns;
    }

    public void close()
    {
    }
}
