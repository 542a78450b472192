/*
 * Maps java.sql.Types codes to MySQL column type strings. typeName fills in a default size and
 * scale for a type and passes them to columnType, which renders the type text.
 */
package ValtaZa;

import java.sql.Types;

/**
 * MySQL's names of the java.sql.Types
 */
public class MySqlTypes
{
    /**
     * the column type with its default size: int(11), varchar(255) …; size[0] gets the size, size[1] the scale
     */
    public static String typeName(int sqlType, int[] size)
    {
        // E.g. DECIMAL sets size to {18, 4} and yields decimal(18,4); VARCHAR sets {255, 0} and
        // yields varchar(255).
        size[0] = sqlType == Types.INTEGER ? 11 : sqlType == Types.BIGINT ? 20 : sqlType == Types.SMALLINT ? 6 : sqlType == Types.TINYINT ? 4
            : sqlType == Types.DECIMAL || sqlType == Types.NUMERIC ? 18 : sqlType == Types.BOOLEAN || sqlType == Types.BIT ? 1 : 255;
        size[1] = sqlType == Types.DECIMAL || sqlType == Types.NUMERIC ? 4 : 0;
        return columnType(sqlType, size[0], size[1], size[0], Boolean.TRUE);
    }

    /**
     * int(11), bigint(20), varchar(50), decimal(p,s), datetime …; a string type takes the precision as its length
     */
    public static String columnType(int sqlType, int precision, int scale, int displaySize, Boolean withSize)
    {
        // Integer, boolean, date and time types ignore the given precision and scale; only decimal
        // and the default string case use them.
        switch (sqlType)
        {
            case Types.INTEGER: return "int(11)";
            case Types.BIGINT: return "bigint(20)";
            case Types.SMALLINT: return "smallint(6)";
            case Types.TINYINT: return "tinyint(4)";
            case Types.BOOLEAN: case Types.BIT: return "tinyint(1)";
            case Types.DECIMAL: case Types.NUMERIC: return "decimal(" + precision + "," + scale + ")";
            case Types.REAL: case Types.FLOAT: return "float";
            case Types.DOUBLE: return "double";
            case Types.DATE: return "date";
            case Types.TIME: return "time";
            case Types.TIMESTAMP: return "datetime";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "longblob";
            case Types.LONGVARCHAR: case Types.CLOB: return "longtext";
            // Any type not listed, VARCHAR and CHAR among them, becomes varchar; a precision of 0
            // or less falls back to 255, and a precision of 50 gives varchar(50).
            default: return "varchar(" + (precision > 0 ? precision : 255) + ")";
        }
    }
}
