/*
 * format turns a value into text: byte arrays as base64, Timestamps as ISO local date-times, null
 * as null, and anything else through toString. convert goes the other way, parsing trimmed text
 * into the Java type of a java.sql.Types code. Text that does not parse becomes an error naming
 * the JDBC type.
 */
package ValtaZa;

/**
 * Writes values as text: dates and times in ISO form, bytes in base64
 */
public class ValueFormatter
{
    public static final ValueFormatter DEFAULT = new ValueFormatter();

    /**
     * create gives a fresh instance, separate from the shared DEFAULT.
     */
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
            // LocalDateTime.toString puts T between date and time and leaves out seconds that are
            // zero, so half past ten prints as 10:30, not 10:30:00.
            return ((java.sql.Timestamp) value).toLocalDateTime().toString();
        }
        return value == null ? null : value.toString();
    }

    /**
     * the value of the text as the java.sql.Types type (integers, BOOLEAN, DATE, DECIMAL, DOUBLE, FLOAT, TIMESTAMP); the
     * text for the other types
     */
    public Object convert(Object value, int sqlType, int size) throws ConfigException
    {
        if (!(value instanceof String))
        {
            // Values that are already typed, and null, pass through unchanged.
            return value;
        }
        String text = ((String) value).trim();
        try
        {
            switch (sqlType)
            {
                case java.sql.Types.TINYINT:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.INTEGER: return Integer.valueOf(text);
                case java.sql.Types.BIGINT: return Long.valueOf(text);
                case java.sql.Types.BIT:
                case java.sql.Types.BOOLEAN:
                    // Text other than true or false in any case is rejected, because
                    // Boolean.valueOf alone would turn it into false.
                    if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
                    {
                        throw new IllegalArgumentException(text);
                    }
                    return Boolean.valueOf(text);
                // Date.valueOf needs the yyyy-[m]m-[d]d form.
                case java.sql.Types.DATE: return java.sql.Date.valueOf(text);
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL: return new java.math.BigDecimal(text);
                case java.sql.Types.DOUBLE:
                case java.sql.Types.FLOAT: return Double.valueOf(text);
                // Spaces become T, so both the JDBC form with a space and the ISO form parse.
                case java.sql.Types.TIMESTAMP: return java.sql.Timestamp.valueOf(java.time.LocalDateTime.parse(text.replace(' ', 'T')));
                // Other types get back the original value, untrimmed.
                default: return value;
            }
        }
        catch (RuntimeException e)
        {
            // Any parse failure, whether a NumberFormatException or a DateTimeParseException,
            // becomes one error quoting the trimmed text.
            throw ErrorFactory.error("The value [{0}] is not a valid {1}.", text, java.sql.JDBCType.valueOf(sqlType).getName());
        }
    }
}
