package ValtaZa;

/**
 * The table of a result: its name and columns; a dynamic one takes its columns from the rows
 */
public class RecordSet {
    private final String name;
    private final ColumnMeta[] columns;
    private final boolean dynamic;
    private int limit = -1;

    public RecordSet(String name, ColumnMeta[] columns, boolean dynamic) {
        this.name = name;
        this.columns = columns;
        this.dynamic = dynamic;
    }

    public String getName() {
        return name;
    }

    public ColumnMeta[] getColumns() {
        return columns;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    /**
     * the most rows the result holds; 0 or less for no limit
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
