package ValtaZa;

/**
 * EXEC [schema.]procedure [@]name = value, … : the procedure a statement calls and its parameters
 */
public class ProcBase extends ViewBase {
    private final Schema procedure;
    private final QueryParameters params;

    public ProcBase(SqlContext owner, Schema procedure, QueryParameters params) {
        super(owner);
        this.procedure = procedure;
        this.params = params;
    }

    public String getFullName() {
        return procedure.getFullName();
    }

    public QueryParameters getParams() {
        return params;
    }
}
