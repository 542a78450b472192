package ValtaZa;

/**
 * A query run through the provider chain; an EXEC of a procedure is run as an ExecProcedure
 */
public class QueryStatement extends StatementContext {
    private CreateStatementBase statement;

    public QueryStatement(Context connection, ParsedQuery query) {
        super(connection, query);
    }

    public CreateStatementBase getStatement() {
        if (statement == null && getQuery().getStatement() != null && getQuery().getStatement().getCommand() instanceof ProcBase) {
            statement = new ExecProcedure(connection, getQuery());
        }
        return statement;
    }
}
