package ValtaZa;

import java.util.Hashtable;

/**
 * A page read whole, its rows counted before the result is read
 */
public class EagerPage extends CachedPage {
    public EagerPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }
}
