package ValtaZa;

/**
 * A node of a SQL expression tree
 */
public abstract class Element implements Cloneable
{
    public abstract boolean isEvaluable();

    public abstract EvalResult evaluate();

    @Override
    public abstract Object clone();

    protected abstract void setGroup(Element group);
}
