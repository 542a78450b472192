package ValtaZa;

/**
 * Tells whether the source of a connection computes a function itself: it does unless the connection's
 * SourceResolvesFunctions is Disable
 */
public class FunctionResolver {
    private final Context connection;

    public FunctionResolver(Context connection) {
        this.connection = connection;
    }

    public FunctionCall resolve(FunctionCall call) {
        call.setResolved(!ConfigUtil.equalsIgnoreCase(connection.getValue(OptionKey.SourceResolvesFunctions), "Disable"));
        return call;
    }
}
