package ValtaZa;

import java.util.Hashtable;

/**
 * Makes the pages of a query; a connector hands in its class as the PageProviderFactory setting
 */
public interface PageProvider {
    Page createPage(BaseQueryExecutor owner, Context settings, Operation operation, StatementContext statement, ParsedQuery query,
            QueryParameters parameters, String fileName, Hashtable contextSettings) throws Exception;
}
