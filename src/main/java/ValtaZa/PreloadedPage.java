package ValtaZa;

import java.util.Hashtable;

/**
 * A page read before the rest of its result
 */
public class PreloadedPage extends Page {
    public PreloadedPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }
}
