package ValtaZa;

import java.sql.Types;

/**
 * The size, precision and scale of a column from its java.sql.Types code and what the script gives: a size of
 * -1 and empty precision and scale take the type's own (2000 characters for text, 255 for a key or a reference)
 */
public class TypeMapper {
    public ColumnType resolveType(int sqlType, Integer size, String precision, String scale, boolean keyOrReference) throws ConfigException {
        int digits = ConfigUtil.parseInt(precision, -1);
        int places = ConfigUtil.parseInt(scale, 0);
        switch (sqlType) {
            case Types.TINYINT: return new ColumnType(3, 3, 0);
            case Types.SMALLINT: return new ColumnType(5, 5, 0);
            case Types.INTEGER: return new ColumnType(10, 10, 0);
            case Types.BIGINT: return new ColumnType(19, 19, 0);
            case Types.REAL: return new ColumnType(7, 7, 0);
            case Types.FLOAT:
            case Types.DOUBLE: return new ColumnType(15, 15, 0);
            case Types.DECIMAL:
            case Types.NUMERIC:
                digits = digits > 0 ? digits : size > 0 ? size : 38;
                return new ColumnType(digits, digits, places);
            case Types.BOOLEAN:
            case Types.BIT: return new ColumnType(1, 1, 0);
            case Types.DATE: return new ColumnType(10, 10, 0);
            case Types.TIME: return new ColumnType(8, 8, 0);
            case Types.TIMESTAMP: return new ColumnType(23, 23, 3);
            default:
                int length = size > 0 ? size : keyOrReference ? 255 : 2000;
                return new ColumnType(length, length, 0);
        }
    }

    /**
     * the same for scripts of versions before 20
     */
    public ColumnType resolveLegacyType(int sqlType, Integer size, String precision, String scale, boolean keyOrReference) throws ConfigException {
        return resolveType(sqlType, size, precision, scale, keyOrReference);
    }

    /**
     * the size of a column of the type shown as text of the columnType
     */
    public int adjustColumnSize(int sqlType, int columnSize, int scale, String columnType, boolean keyOrReference) {
        return columnSize > 0 ? columnSize + (scale > 0 ? 1 : 0) : keyOrReference ? 255 : 2000;
    }
}
