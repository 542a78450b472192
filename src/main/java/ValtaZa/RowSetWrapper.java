/*
 * Forwards next, getObject, getColumns and close unchanged to the wrapped source. setOwner keeps
 * the interface's empty default, so it never reaches that source.
 */
package ValtaZa;

/**
 * Hands each call to the cursor it wraps
 */
public class RowSetWrapper implements ResultSetSource
{
    private final ResultSetSource source;

    public RowSetWrapper(ResultSetSource source)
    {
        this.source = source;
    }

    public boolean next() throws Exception
    {
        return source.next();
    }

    public Object getObject(int colIdx) throws Exception
    {
        return source.getObject(colIdx);
    }

    public ColumnMeta[] getColumns() throws Exception
    {
        return source.getColumns();
    }

    public void close() throws Exception
    {
        source.close();
    }
}
