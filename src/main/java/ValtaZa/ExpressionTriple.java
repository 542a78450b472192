package ValtaZa;

/**
 * ExpressionTriple which consists of 2 helper expressions (left and right operand) and a node.
 */
public final class ExpressionTriple
{
    /**
     * All three fields are final. The constructor takes null without checks.
     */
    private final QueryNode node;

    private final ExpressionNode leftOperand;

    private final ExpressionNode rightOperand;

    /**
     * Constructor
     *
     * @param node
     * @param leftOperand
     * @param rightOperand
     */
    public ExpressionTriple(QueryNode node, ExpressionNode leftOperand, ExpressionNode rightOperand)
    {
        this.node = node;
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    /**
     * @return the leftOperand
     */
    public ExpressionNode getLeftOperand()
    {
        return leftOperand;
    }

    /**
     * @return the rightOperand
     */
    public ExpressionNode getRightOperand()
    {
        return rightOperand;
    }

    /**
     * @return qp-node
     */
    public QueryNode getNode() {
    	return this.node;
    }
}
