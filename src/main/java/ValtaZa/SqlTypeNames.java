package ValtaZa;

import java.sql.JDBCType;

public class SqlTypeNames
{
    /**
     * the JDBC name of a java.sql.Types code
     */
    public static String getTypeName(int type)
    {
        return JDBCType.valueOf(type).getName();
    }
}
