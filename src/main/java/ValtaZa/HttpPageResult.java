package ValtaZa;

import java.util.Hashtable;

/**
 * A run of a script whose requests are reported to the callback
 */
public class HttpPageResult extends PageResult {
    protected final RequestCallback callback;

    public HttpPageResult(RsbEngine engine, Operation operation, Object token, Hashtable settings, RequestCallback callback) {
        super(engine, operation, token, settings);
        this.callback = callback;
    }
}
