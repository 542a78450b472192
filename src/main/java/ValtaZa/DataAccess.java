package ValtaZa;

/**
 * The query access a caller hands in: it prepares a request and runs it with parameters
 */
public interface DataAccess
{
    /**
     * the access to use in this one's place, null for this one
     */
    DataAccess getDelegate();

    PreparedQuery prepare(QueryRequest request) throws Exception;

    ResultCursor execute(PreparedQuery query, QueryParameters parameters, int flags) throws Exception;
}
