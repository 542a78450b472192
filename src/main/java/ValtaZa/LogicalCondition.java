/*
 * An immutable node that joins two conditions with AND or OR; InputArgumentBuilder descends only
 * through AND nodes when it collects inputs.
 */
package ValtaZa;

public class LogicalCondition extends Condition
{
    private final Condition left;
    private final LogicalOperator operator;
    private final Condition right;

    public LogicalCondition(Condition left, LogicalOperator operator, Condition right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Condition getLeft()
    {
        return left;
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    public Condition getRight()
    {
        return right;
    }
}
