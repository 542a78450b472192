package ValtaZa;

/**
 * Describes the table or object a statement names
 */
public interface MetadataProvider {
    TableMetaData getTableMeta(StatementContext statement) throws Exception;

    TableMetaData getObjectMeta(ParsedQuery query) throws Exception;
}
