package ValtaZa;

import java.util.Hashtable;

/**
 * A run of a script that makes no requests of its own
 */
public class BasicPageResult extends PageResult {
    public BasicPageResult(RsbEngine engine, Operation operation, Object token, Hashtable settings) {
        super(engine, operation, token, settings);
    }
}
