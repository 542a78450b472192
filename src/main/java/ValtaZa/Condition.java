package ValtaZa;

/**
 * A condition of a WHERE clause
 */
public abstract class Condition extends Element
{
    @Override
    public Object clone()
    {
        return this;
    }
}
