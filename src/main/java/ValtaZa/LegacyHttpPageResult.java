package ValtaZa;

import java.util.Hashtable;

/**
 * A run of a script for a query whose requests are reported to the callback, for connections without UseNewHttpApi
 */
public class LegacyHttpPageResult extends HttpPageResult {
    public LegacyHttpPageResult(RsbEngine engine, Operation operation, Object token, Hashtable settings, ParsedQuery query, RequestCallback callback) {
        super(engine, operation, token, settings, callback);
    }
}
