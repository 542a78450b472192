package ValtaZa;

/**
 * The columns of a table a query reads
 */
public class TableSchema
{
    private final ColumnMeta[] columns;

    public TableSchema(ColumnMeta[] columns)
    {
        this.columns = columns;
    }
}
