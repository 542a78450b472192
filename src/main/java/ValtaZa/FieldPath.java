package ValtaZa;

/**
 * The path of a field: its names from the top
 */
public class FieldPath
{
    private final String[] parts;

    public FieldPath(String... parts)
    {
        this.parts = parts;
    }

    /**
     * the names joined with '.', after the prefix
     */
    public String format(String prefix)
    {
        return prefix + String.join(".", parts);
    }
}
