package ValtaZa;

/**
 * The query half of a provider: the statement of a query, what its result needs, and its end
 */
public interface QueryProcessor {
    StatementContext createCursor(ParsedQuery query) throws Exception;

    ResultInfo prepareResult(StatementContext statement) throws Exception;

    void handleResponse(Object result) throws Exception;

    void closeCursor(StatementContext statement) throws Exception;
}
