package ValtaZa;

/**
 * A function a statement calls, with its arguments
 */
public class FuncBase extends ProcBase {
    public FuncBase(SqlContext owner, Schema function, QueryParameters params) {
        super(owner, function, params);
    }
}
