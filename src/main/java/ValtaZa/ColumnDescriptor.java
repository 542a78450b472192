package ValtaZa;

/**
 * A column of a SHOW result: its name, and the source column it is read from under that alias
 */
public class ColumnDescriptor
{
    private final String name;
    private final String sourceColumn;

    public ColumnDescriptor(String name, String sourceColumn)
    {
        this.name = name;
        this.sourceColumn = sourceColumn;
    }

    public String getName()
    {
        return name;
    }

    public String getSourceColumn()
    {
        return sourceColumn;
    }

    public String getAlias()
    {
        return name;
    }
}
