package ValtaZa;

/**
 * A reference to a field by its path
 */
public class FieldRef extends Element
{
    private final FieldPath path;

    public FieldRef(FieldPath path)
    {
        this.path = path;
    }

    public FieldPath getPath()
    {
        return path;
    }

    @Override
    public Object clone()
    {
        return new FieldRef(path);
    }
}
