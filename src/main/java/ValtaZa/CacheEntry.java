package ValtaZa;

/**
 * An entry of a ResultCache; close frees what it holds
 */
public interface CacheEntry {
  void close() throws Exception;
}
