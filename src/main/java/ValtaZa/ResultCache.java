package ValtaZa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a connection keeps between queries, by key
 */
public class ResultCache extends ConcurrentHashMap<String, CacheEntry> {
}
