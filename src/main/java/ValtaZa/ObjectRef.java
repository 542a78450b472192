/*
 * Ties a named schema object to the schema that owns it and the element that contains it; DbObject
 * keeps the name, label and read-only flag. matches tests only the name against the pattern. clone
 * builds a reference with the same owner and container, then copyFrom brings over the rest.
 */
package ValtaZa;

/**
 * A schema object known by its owner and name
 */
public class ObjectRef extends DbObject
{
    private final Schema owner;
    private final Element container;

    public ObjectRef(Schema owner, String name, String label, Element container, boolean readOnly)
    {
        super(name, label, readOnly);
        this.owner = owner;
        this.container = container;
    }

    @Override
    public Schema getOwner()
    {
        return owner;
    }

    @Override
    public Element getContainer()
    {
        return container;
    }

    @Override
    public boolean matches(String pattern)
    {
        return ConfigUtil.matchesPattern(getName(), pattern);
    }

    @Override
    public Object clone()
    {
        ObjectRef copy = new ObjectRef(owner, getName(), getLabel(), container, isReadOnly());
        copy.copyFrom(this);
        return copy;
    }
}
