package ValtaZa;

/**
 * The size, precision and scale a column of a type takes
 */
public class ColumnType {
    public final int columnSize;
    public final int precision;
    public final int scale;

    public ColumnType(int columnSize, int precision, int scale) {
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
    }
}
