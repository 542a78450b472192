package ValtaZa;

/**
 * A node of a SQL expression tree
 */
public abstract class Element implements Cloneable
{
    /**
     * whether evaluate gives a value; a plain node has none
     */
    public boolean isEvaluable()
    {
        return false;
    }

    public EvalResult evaluate()
    {
        return EvalResult.nullValue();
    }

    @Override
    public abstract Object clone();

    protected void setGroup(Element group)
    {
    }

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
