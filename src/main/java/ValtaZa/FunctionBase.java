/*
 * Subclasses give the function's result in evaluate. The name, result type and inclusive argument
 * range are fixed when the function is constructed. The protected helpers check the argument count
 * and turn an argument into a date.
 */
package ValtaZa;

/**
 * A SQL function with its name, result type (java.sql.Types) and argument count range
 */
public abstract class FunctionBase
{
    protected String name;
    protected int sqlType;
    private int minArguments;
    private int maxArguments;

    public FunctionBase(String name, int sqlType, int minArguments, int maxArguments)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.minArguments = minArguments;
        this.maxArguments = maxArguments;
    }

    public abstract Object
    evaluate(ExecutionContext context, Object[] arguments)
        throws Exception;

    protected void
    checkArguments(Object[] arguments)
        throws ConfigException
    {
        // Both bounds are inclusive: with a minimum of 1 and a maximum of 3, 0 or 4 arguments
        // throw.
        if (arguments.length < minArguments || arguments.length > maxArguments)
        {
            // The placeholders {0}, {1} and {2} take the name, the minimum and the maximum in that
            // order.
            throw ErrorFactory.create("Function", "The {0} function takes {1} to {2} arguments.",
                new Object[] { name, minArguments, maxArguments });
        }
    }

    protected boolean
    isNull(Object value)
    {
        return value == null;
    }

    /**
     * The argument as a date; a null argument gives the default
     */
    protected DateValue
    toDate(ExecutionContext context, Object value, DateValue defaultDate)
        throws Exception
    {
        if (value == null)
        {
            return defaultDate;
        }
        // A DateValue argument goes through its copy(). Any other value is parsed from its
        // toString(), so parse errors surface here.
        return value instanceof DateValue ? ((DateValue)value).copy() : DateValue.parse(value.toString());
    }
}
