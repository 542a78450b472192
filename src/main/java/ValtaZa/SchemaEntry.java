package ValtaZa;

/**
 * A schema and the data it holds
 */
public class SchemaEntry
{
    public final String name;
    public final QueryExecutor metadata;

    public SchemaEntry(String name, QueryExecutor metadata)
    {
        this.name = name;
        this.metadata = metadata;
    }
}
