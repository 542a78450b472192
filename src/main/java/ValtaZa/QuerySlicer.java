package ValtaZa;

/**
 * Splits a query into queries run one after the other; a connector hands in its class as the QuerySlicer setting
 */
public interface QuerySlicer {
    ParsedQuery[] slice(Context settings, ParsedQuery query);
}
