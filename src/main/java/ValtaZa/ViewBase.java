package ValtaZa;

/**
 * A part of a parsed SQL statement, owned by the statement's context; it writes itself back as SQL text
 */
public abstract class ViewBase implements Expression, Cloneable
{
    protected SqlContext owner;

    protected ViewBase(SqlContext owner)
    {
        this.owner = owner;
    }

    /**
     * writes the part as SQL text; a command that has none writes nothing
     */
    public void writeTo(Formatter formatter) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(ViewBase source)
    {
        owner = source.owner;
    }
}
