package ValtaZa;

/**
 * A cursor over result rows: next moves to the next row, getObject reads column i (from 0) of it
 */
public interface ResultSetSource
{
    boolean next() throws Exception;

    Object getObject(int colIdx) throws Exception;

    ColumnMeta[] getColumns() throws Exception;

    void close() throws Exception;

    /**
     * the provider whose query the rows answer; a source that keeps none ignores it
     */
    default void setOwner(ChainedProvider owner)
    {
    }

    default String getStringAt(int colIdx) throws Exception
    {
        Object value = getObject(colIdx);
        return value == null ? null : value.toString();
    }
}
