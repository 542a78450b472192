package ValtaZa;

/**
 * What a provider that reads scripts adds: the description of a table, its caches and its schema
 */
public interface ScriptMetadata {
    TableMetaData describeTable(ParsedQuery query) throws Exception;

    void flushBuffers() throws Exception;

    void clearCache() throws Exception;

    void setSchema(Schema schema) throws Exception;
}
