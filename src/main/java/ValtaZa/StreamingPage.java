package ValtaZa;

import java.util.Hashtable;

/**
 * A page whose script runs when its rows are first read
 */
public class StreamingPage extends Page {
    public StreamingPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }
}
