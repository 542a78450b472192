package ValtaZa;

import java.util.HashMap;

/**
 * Table metadata a connection keeps between queries
 */
public class MetaCache extends HashMap<String, TableInfo> {
}
