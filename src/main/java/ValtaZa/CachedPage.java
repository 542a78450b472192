package ValtaZa;

import java.util.Hashtable;

/**
 * A page whose rows may be kept for later reads
 */
public abstract class CachedPage extends Page {
    protected CachedPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }

    /**
     * the rows kept for later reads; none are
     */
    public LazyCache getLazyCache() {
        return null;
    }
}
