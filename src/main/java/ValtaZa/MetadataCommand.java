package ValtaZa;

/**
 * A command that answers from the metadata of a data source, for a current database
 */
public abstract class MetadataCommand
{
    protected QueryExecutor metadataSource;
    protected String currentDatabase;
}
