package ValtaZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of the queries a query is sliced into, one run of the script each
 */
public class SlicedPage extends Page {
    private final List<Page> slices = new ArrayList<>();

    public SlicedPage(BaseQueryExecutor owner, StatementContext statement, ParsedQuery[] queries, QueryParameters parameters, int method,
            int modifyOperation, String fileName, Hashtable contextSettings) throws ConfigException {
        super(owner, owner.getSettings(), null, statement, null, parameters, fileName, contextSettings);
        // Each query becomes its own page with the same statement, parameters and settings. An
        // empty array gives a page with no rows.
        for (ParsedQuery query : queries) {
            slices.add(owner.createPagedResultSet(statement, query, parameters, method, modifyOperation, fileName, contextSettings));
        }
    }

    @Override
    public List<ProfileSettings> getResults() throws HttpException {
        List<ProfileSettings> rows = new ArrayList<>();
        for (Page slice : slices) {
            rows.addAll(slice.getResults());
        }
        return rows;
    }
}
