package ValtaZa;

import java.util.List;

/**
 * A cursor over rows held in memory, each value read by the name of its column
 */
public class ListResultSetSource implements ResultSetSource
{
    private final ColumnMeta[] columns;
    private final List<ProfileSettings> rows;
    private int index = -1;

    public ListResultSetSource(ColumnMeta[] columns, List rows, Object context)
    {
        this.columns = columns;
        this.rows = rows;
    }

    public boolean next()
    {
        return ++index < rows.size();
    }

    public Object getObject(int colIdx) throws Exception
    {
        return rows.get(index).getValue(columns[colIdx].getName());
    }

    public ColumnMeta[] getColumns()
    {
        return columns;
    }

    public void close()
    {
    }
}
