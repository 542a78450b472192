/*
 * Collects SQL text in one buffer. append(ViewBase) hands this formatter to the part, so the part
 * writes into the same buffer, and both appends return this so calls can be chained.
 */
package ValtaZa;

/**
 * The SQL text the parts of a statement write
 */
public class Formatter
{
    private final StringBuilder text = new StringBuilder();
    private FormatContext context = FormatContext.DEFAULT;

    public static Formatter create(ExpressionWriter writer)
    {
        // The writer is not used; each Formatter starts empty with the default context.
        return new Formatter();
    }

    public void setContext(FormatContext context)
    {
        this.context = context;
    }

    public Formatter append(ViewBase part) throws Exception
    {
        part.writeTo(this);
        return this;
    }

    public Formatter append(String part)
    {
        text.append(part);
        return this;
    }

    public String getText()
    {
        return text.toString();
    }
}
