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

    /**
     * the permissions on the element: none set
     */
    public EvalResult getPolicy()
    {
        return EvalResult.nullValue();
    }

    /**
     * takes what the element keeps beside its own fields; a plain element keeps nothing
     */
    protected void copyFrom(Element element)
    {
    }
}
