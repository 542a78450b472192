/*
 * A PreloadedPage subtype that adds nothing; its constructor passes every argument unchanged to
 * the base constructor.
 */
package ValtaZa;

import java.util.Hashtable;

/**
 * A page read whole
 */
public class LoadedPage extends PreloadedPage {
    public LoadedPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }
}
