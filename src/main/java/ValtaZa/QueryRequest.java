package ValtaZa;

import java.util.Hashtable;

/**
 * A query to run, with its kind (1 a statement, 4 text that did not parse), its id and the values of its context;
 * as an Operation it is one run of a script: the script (a name, a path or its text), the inputs, the change it
 * makes (0 none, 1 insert, 2 update, 3 delete, 4 list deleted rows) and the collector of the items pushed
 */
public class QueryRequest implements Operation
{
    private final ParsedQuery query;
    private final int kind;
    private final String queryId;
    private Hashtable context;
    private StatementContext cursor;
    private QueryParameters parameters;
    private Object token;
    private int modifyOperation;
    private ResultCollector collector;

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

    public QueryRequest(StatementContext cursor, ParsedQuery query, QueryParameters parameters, int method, Object token, int modifyOperation,
        CallType callType, Hashtable context)
    {
        this(query, 1);
        this.cursor = cursor;
        this.parameters = parameters;
        this.token = token;
        this.modifyOperation = modifyOperation;
        this.context = context;
    }

    /**
     * a run of the script with these inputs
     */
    public static QueryRequest of(String script, Hashtable inputs)
    {
        return new QueryRequest(null, null, null, 0, script, 0, CallType.CALL_TABLE_DATA, inputs);
    }

    public ParsedQuery getQuery()
    {
        return query;
    }

    public void setContext(Hashtable context)
    {
        this.context = context;
    }

    public Hashtable getContextSettings()
    {
        return context;
    }

    public StatementContext getCursor()
    {
        return cursor;
    }

    public QueryParameters getParameters()
    {
        return parameters;
    }

    public String getFileName()
    {
        return (String) token;
    }

    public int getModifyOperation()
    {
        return modifyOperation;
    }

    public ResultCollector getCollector()
    {
        return collector;
    }

    void setCollector(ResultCollector collector)
    {
        this.collector = collector;
    }
}
