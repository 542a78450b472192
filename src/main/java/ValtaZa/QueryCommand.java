package ValtaZa;

/**
 * Holds a query read from a token stream.
 */
public class QueryCommand extends ViewBase {

    private String query;

    public QueryCommand(ViewOwner schema) {
        super(schema);
    }

    public String getQuery() {
        return query;
    }

    @Override
	public void writeTo(SqlWriter ps)
            throws Exception {
    }

    /**
     * Reads the query from the given token stream.
     */
    public QueryCommand(TokenStream di,
            ViewOwner schema)
            throws Exception {
        super(schema);

        // Skip the next token
        di.nextToken();
        // Read command string
        Token qt = di.nextToken();
        if (qt.matches("QUERY")) {
            query = di.nextToken().value;
        } else {
            query = qt.value;
        }
    }


    @Override
	public Object clone() {
        QueryCommand clone = new QueryCommand(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
	protected void copyFrom(ViewBase view) {
        super.copyFrom(view);
        QueryCommand p = (QueryCommand) view;
        query = p.query;
    }
}
