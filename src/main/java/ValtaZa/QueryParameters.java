package ValtaZa;

import java.util.LinkedHashMap;

/**
 * The values bound to the parameters of a query, by name
 */
public class QueryParameters extends LinkedHashMap<String, Object> {
}
