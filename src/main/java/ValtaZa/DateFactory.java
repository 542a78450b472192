package ValtaZa;

/**
 * Turns dates into the values that a query compares with
 */
class DateFactory
{
    public Object
    toValue(DateValue date)
    {
        return java.sql.Timestamp.valueOf(date.value);
    }
}
