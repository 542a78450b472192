package ValtaZa;

/**
 * What a connection keeps between queries, and how many rows a query gives: maxRows (0 or less for no limit),
 * the limit put at the end of the query when limitAtEnd is set
 */
public class QuerySettings extends ResultCache {
    public int maxRows = -1;
    public boolean limitAtEnd;
}
