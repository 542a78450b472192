package ValtaZa;

/**
 * A column of a query, with the name it is given in the result
 */
public class ColumnRef extends DbObject
{

    public ColumnRef(String name)
    {
        this(name, null);
    }

    public ColumnRef(String name, String alias)
    {
        super(name, alias, false);
    }

    /**
     * the name in the result: the alias, else the column's name
     */
    public String getAlias()
    {
        return getLabel() != null ? getLabel() : getName();
    }

    @Override
    public Object clone()
    {
        return new ColumnRef(getName(), getLabel());
    }

    @Override
    public boolean matches(String pattern)
    {
        return ConfigUtil.matchesPattern(getName(), pattern);
    }
}
