package ValtaZa;

/**
 * A statement that runs on a connection
 */
public abstract class CreateStatementBase {
    protected Context connection;
    protected ParsedQuery query;

    protected CreateStatementBase(Context connection, ParsedQuery query) {
        this.connection = connection;
        this.query = query;
    }
}
