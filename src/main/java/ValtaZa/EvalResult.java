package ValtaZa;

/**
 * A typed value produced by evaluating an expression
 */
public class EvalResult implements Cloneable
{
    private final ValueType type;
    private final Object value;

    public EvalResult(ValueType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    /**
     * A value of the given java.sql.Types type; the source it came from is not kept
     */
    public EvalResult(int sqlType, Object value, Object source)
    {
        this(ValueType.fromSqlType(sqlType), value);
    }

    public static EvalResult nullValue()
    {
        return new EvalResult(ValueType.NULL, null);
    }

    public ValueType getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public Object clone()
    {
        return new EvalResult(type, value);
    }

    public String asString(String defaultValue)
    {
        return value == null ? defaultValue : value.toString();
    }
}
