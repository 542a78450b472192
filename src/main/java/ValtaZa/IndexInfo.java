package ValtaZa;

/**
 * One column of an index: its table, the index name, whether it is unique or the primary key, its type,
 * sort order (A or D) and position in the index
 */
public class IndexInfo {
    public final String catalog;
    public final String schema;
    public final String table;
    public final String name;
    public final String column;
    public final boolean unique;
    public final boolean primary;
    public final int type;
    public final String sortOrder;
    public final int ordinal;
    public final Object filter;

    public IndexInfo(String catalog, String schema, String table, String name, String column, boolean unique, boolean primary,
            int type, String sortOrder, int ordinal, Object filter) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.column = column;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinal = ordinal;
        this.filter = filter;
    }
}
