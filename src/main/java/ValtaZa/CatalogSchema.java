package ValtaZa;

import java.util.List;

/**
 * A schema and its catalog, with its other properties as name, value, name, value …
 */
public class CatalogSchema {
    private final String catalog;
    private final String schema;
    private final List properties;

    public CatalogSchema(String catalog, String schema, List properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.properties = properties;
    }

    public static CatalogSchema withCatalog(CatalogSchema source, String catalog, String schema) {
        return new CatalogSchema(catalog, schema, source.properties);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
