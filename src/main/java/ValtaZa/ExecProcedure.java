package ValtaZa;

/**
 * EXEC of a stored procedure, with the parameters the procedure declares
 */
public class ExecProcedure extends CreateStatementBase {
    private ProcedureParameters declared;

    public ExecProcedure(Context connection, ParsedQuery query) {
        super(connection, query);
    }

    /**
     * runs the procedure through the connection's providers
     */
    @Override
    public ResultSetSource run() throws Exception {
        return connection.createProvider(true).execute(new QueryStatement(connection, query), parameters, executionFlags);
    }

    /**
     * the parameters the procedure declares, as the connection's providers list them
     */
    public ProcedureParameters getParameters() throws Exception {
        if (declared == null) {
            Schema procedure = query.getStatement().getProcedure();
            declared = new ProcedureParameters(connection.getProcedureParameters(procedure.getCatalog(), procedure.getSchema(), procedure.getName()));
        }
        return declared;
    }

    /**
     * the statement is its own header: the procedure it calls and the procedure's name
     */
    public ExecProcedure getHeader() {
        return this;
    }

    public ProcBase getName() {
        return (ProcBase) query.getStatement().getCommand();
    }

    public String getObjectName() {
        return query.getStatement().getProcedure().getName();
    }

    /**
     * a strict EXEC takes parameters the procedure does not declare; this one does not
     */
    public boolean isStrict() {
        return false;
    }
}
