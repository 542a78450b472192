package ValtaZa;

/**
 * Rows a page keeps for later reads
 */
public class LazyCache {
}
