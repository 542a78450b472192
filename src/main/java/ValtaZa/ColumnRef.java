package ValtaZa;

/**
 * A column of a query, with the name it is given in the result
 */
public class ColumnRef extends Element
{
    private final String name;
    private final String alias;

    public ColumnRef(String name)
    {
        this(name, null);
    }

    public ColumnRef(String name, String alias)
    {
        this.name = name;
        this.alias = alias;
    }

    public String getName()
    {
        return name;
    }

    /**
     * the name in the result: the alias, else the column's name
     */
    public String getAlias()
    {
        return alias != null ? alias : name;
    }

    @Override
    public Object clone()
    {
        return new ColumnRef(name, alias);
    }
}
