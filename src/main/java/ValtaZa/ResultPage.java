/*
 * A Page that adds no state or behaviour; its constructor passes every argument unchanged to Page.
 */
package ValtaZa;

import java.util.Hashtable;

/**
 * A page read as one result
 */
public class ResultPage extends Page {
    public ResultPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) {
        super(owner, settings, operation, statement, query, parameters, fileName, contextSettings);
    }
}
