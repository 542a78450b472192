package ValtaZa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The results of queries kept by name (case ignored), as CACHE QUERY keeps them
 */
public class QueryCache extends ConcurrentHashMap<String, ResultSetSource> {
    public void put(String name, ParsedQuery query, ResultSetSource result) {
        put(name.toLowerCase(), result);
    }

    /**
     * the kept result, read from its first row
     */
    public ResultSetSource find(String name) {
        ResultSetSource kept = get(name.toLowerCase());
        return kept instanceof MetadataResultSet ? ((MetadataResultSet) kept).reopen() : kept;
    }
}
