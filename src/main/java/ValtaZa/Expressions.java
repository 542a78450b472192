package ValtaZa;

public class Expressions
{
    /**
     * the expression with each node the rule matches rewritten, the sides of AND and OR first; path is the node above
     */
    public static Element rewrite(Element src, Element path, RewriteRule rule)
    {
        if (src instanceof LogicalCondition)
        {
            LogicalCondition logical = (LogicalCondition) src;
            Condition left = (Condition) rewrite(logical.getLeft(), src, rule);
            Condition right = (Condition) rewrite(logical.getRight(), src, rule);
            src = left == logical.getLeft() && right == logical.getRight() ? src : new LogicalCondition(left, logical.getOperator(), right);
        }
        return src != null && rule.matches(src, path) ? rule.rewrite(src, path) : src;
    }
}
