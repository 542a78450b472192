package ValtaZa;

/**
 * Builds an INFORMATION_SCHEMA table of a database's schemas; failures to read a schema go to the transport's log
 */
public abstract class SchemaTableBuilder
{
    protected final SchemaContext database;
    protected final ColumnMeta[] columns;
    protected Object context;
    protected String tableFilter;
    protected RequestTransport transport;
    protected LogCategory logCategory = LogCategory.METADATA;

    protected SchemaTableBuilder(SchemaContext database, ColumnMeta[] columns)
    {
        this.database = database;
        this.columns = columns;
        this.transport = database.transport;
    }

    public SchemaContext getDatabase()
    {
        return database;
    }

    public abstract ResultSetSource buildResult() throws Exception;
}
