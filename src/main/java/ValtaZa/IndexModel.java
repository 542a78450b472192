package ValtaZa;

/**
 * An index a column is in
 */
public class IndexModel
{
    /**
     * Both fields are set once, in the constructor.
     */
    private final String name;
    private final boolean unique;

    public IndexModel(String name, boolean unique)
    {
        this.name = name;
        this.unique = unique;
    }

    public String getName()
    {
        return name;
    }
}
