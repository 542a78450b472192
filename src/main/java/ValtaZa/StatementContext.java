/*
 * Holds the connection a parsed query runs on, together with the query; close does nothing here.
 */
package ValtaZa;

/**
 * A query being run on a connection
 */
public class StatementContext {
    protected final Context connection;
    private final ParsedQuery query;

    public StatementContext(Context connection, ParsedQuery query) {
        this.connection = connection;
        this.query = query;
    }

    public ParsedQuery getQuery() {
        return query;
    }

    public void close() {
    }
}
