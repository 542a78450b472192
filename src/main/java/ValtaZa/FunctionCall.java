package ValtaZa;

/**
 * A function a query calls, such as JSON_EXTRACT(Doc, '$.a'), with its arguments: ColumnRefs and Literals
 */
public class FunctionCall extends ColumnRef
{
    private final NodeList<Element> arguments;
    private boolean resolved;

    public FunctionCall(String name, NodeList<Element> arguments)
    {
        this(name, arguments, null);
    }

    public FunctionCall(String name, NodeList<Element> arguments, String alias)
    {
        super(name, alias);
        this.arguments = arguments;
    }

    public NodeList<Element> getArguments()
    {
        return arguments;
    }

    /**
     * whether the source of the query computes the function
     */
    public boolean isResolved()
    {
        return resolved;
    }

    void setResolved(boolean resolved)
    {
        this.resolved = resolved;
    }

    @Override
    public Object clone()
    {
        return new FunctionCall(getName(), arguments, getLabel());
    }
}
