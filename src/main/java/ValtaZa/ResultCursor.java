package ValtaZa;

/**
 * The rows a query gives: getValue reads column i (from 0) of the current row as the java.sql.Types type asked
 */
public interface ResultCursor
{
    void setListener(CursorListener listener);

    ColumnMeta[] getColumns() throws Exception;

    boolean next() throws Exception;

    Object getValue(int column, int sqlType) throws Exception;

    void close() throws Exception;
}
