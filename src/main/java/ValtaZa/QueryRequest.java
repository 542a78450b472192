package ValtaZa;

import java.util.Hashtable;

/**
 * A query to run, with its kind (1 a statement, 4 text that did not parse), its id and the values of its context
 */
public class QueryRequest
{
    private final ParsedQuery query;
    private final int kind;
    private final String queryId;
    private Hashtable context;

    public QueryRequest(ParsedQuery query, int kind)
    {
        this(query, kind, null);
    }

    public QueryRequest(ParsedQuery query, int kind, String queryId)
    {
        this.query = query;
        this.kind = kind;
        this.queryId = queryId;
    }

    public ParsedQuery getQuery()
    {
        return query;
    }

    public void setContext(Hashtable context)
    {
        this.context = context;
    }
}
