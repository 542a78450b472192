package ValtaZa;

/**
 * A comparison: left operator right; a missing left side stands for the column a filter is applied to
 */
public class Session extends Condition
{
    private final Element left;
    private final ComparisonOperator operator;
    private final Element right;

    public Session(Element left, ComparisonOperator operator, Element right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Element getLeft()
    {
        return left;
    }

    public Element getRight()
    {
        return right;
    }

    public ComparisonOperator getOperator()
    {
        return operator;
    }

    /**
     * the name of the column compared, null when neither side is one
     */
    public String getColumnName()
    {
        return left instanceof ColumnRef ? ((ColumnRef) left).getName() : right instanceof ColumnRef ? ((ColumnRef) right).getName() : null;
    }
}
