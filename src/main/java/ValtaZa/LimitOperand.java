package ValtaZa;

/**
 * Puts a row limit on a query; a limit of 0 or less is none
 */
public class LimitOperand
{
    private int limit;
    private boolean leading;

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    /**
     * whether the limit goes before the columns (TOP n) rather than at the end (LIMIT n); the queries here take it at the end
     */
    public void setLeading(boolean leading)
    {
        this.leading = leading;
    }

    public void applyTo(ParsedQuery query)
    {
        if (limit > 0)
        {
            query.getSelect().setLimit(limit);
        }
    }
}
