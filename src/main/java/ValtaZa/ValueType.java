package ValtaZa;

/**
 * Value kinds of expression results, with their java.sql.Types codes
 */
public enum ValueType
{
    NULL(0), STRING(12), DOUBLE(8), DATETIME(93);

    final int sqlType;

    ValueType(int sqlType)
    {
        this.sqlType = sqlType;
    }

    static ValueType fromSqlType(int sqlType)
    {
        for (ValueType t : values())
        {
            if (t.sqlType == sqlType)
            {
                return t;
            }
        }
        return STRING;
    }
}
