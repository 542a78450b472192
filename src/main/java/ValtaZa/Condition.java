package ValtaZa;

/**
 * A condition of a WHERE clause
 */
public abstract class Condition extends Element
{
    @Override
    public boolean isEvaluable()
    {
        return false;
    }

    @Override
    public EvalResult evaluate()
    {
        return EvalResult.nullValue();
    }

    @Override
    public Object clone()
    {
        return this;
    }

    @Override
    protected void setGroup(Element group)
    {
    }
}
