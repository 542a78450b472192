package ValtaZa;

/**
 * Limits the schemas it lists to those that fit a filter
 */
public interface FilterAware {
    void setSchemaFilter(String filter) throws Exception;
}
