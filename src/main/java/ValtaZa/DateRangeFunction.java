package ValtaZa;

/**
 * A date literal such as TODAY or LAST_N_MONTHS:3 that stands for the range [start, end)
 */
abstract class DateRangeFunction
{
    protected FunctionContext context;
    protected int count;

    public DateRangeFunction(FunctionContext context)
    {
        this.context = context;
    }

    public abstract String
    getName();

    public abstract EvalResult
    getStart();

    public abstract EvalResult
    getEnd();

    /**
     * True when the literal is this function's name, alone or with ":count"
     */
    public boolean
    matches(String literal)
    {
        int colon = literal.indexOf(':');
        String name = colon < 0 ? literal : literal.substring(0, colon);
        if (!name.trim().equalsIgnoreCase(getName()))
        {
            return false;
        }
        count = colon < 0 ? 0 : ConfigUtil.parseInt(literal.substring(colon + 1), 0);
        return true;
    }
}
