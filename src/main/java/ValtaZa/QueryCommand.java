package ValtaZa;

/**
 * Holds a query read from a token stream.
 */
public class QueryCommand extends ViewBase {

    private String query;

    public QueryCommand(SqlContext schema) {
        super(schema);
    }

    public String getQuery() {
        return query;
    }

    @Override
	public void writeTo(Formatter ps)
            throws Exception {
    }

    /**
     * Reads the query from the given token stream.
     */
    public QueryCommand(SqlTokenizer di,
            SqlContext schema)
            throws Exception {
        super(schema);

        // Skip the next token
        di.next();
        // Read command string
        SqlToken qt = di.next();
        // An optional QUERY keyword is skipped. The token after it, or the current token when
        // absent, supplies the query text.
        if (qt.matches("QUERY")) {
            query = di.next().text;
        } else {
            query = qt.text;
        }
    }


    @Override
	public Object clone() {
        // Built with a null context; copyFrom then fills in the base fields and the query.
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
