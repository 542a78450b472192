/*
 * A constant query element: it is always evaluable, evaluate returns the same EvalResult each
 * time, and clone wraps that same EvalResult in a new Literal.
 */
package ValtaZa;

/**
 * A constant of a query
 */
public class Literal extends Element
{
    private final EvalResult value;

    public Literal(ValueType type, String value)
    {
        this(new EvalResult(type, value));
    }

    public Literal(EvalResult value)
    {
        this.value = value;
    }

    @Override
    public boolean isEvaluable()
    {
        return true;
    }

    @Override
    public EvalResult evaluate()
    {
        return value;
    }

    @Override
    public Object clone()
    {
        return new Literal(value);
    }
}
