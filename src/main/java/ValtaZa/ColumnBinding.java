package ValtaZa;

/**
 * The columns a reader gives its rows
 */
public class ColumnBinding {
    final ColumnMeta[] columns;

    public ColumnBinding(ColumnMeta[] columns) {
        this.columns = columns;
    }
}
