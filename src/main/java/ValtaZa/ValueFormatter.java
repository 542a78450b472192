package ValtaZa;

/**
 * Writes values as text: dates and times in ISO form, bytes in base64
 */
public class ValueFormatter
{
    public static final ValueFormatter DEFAULT = new ValueFormatter();

    public ValueFormatter create()
    {
        return new ValueFormatter();
    }

    public String format(Object value)
    {
        if (value instanceof byte[])
        {
            return java.util.Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof java.sql.Timestamp)
        {
            return ((java.sql.Timestamp) value).toLocalDateTime().toString();
        }
        return value == null ? null : value.toString();
    }
}
