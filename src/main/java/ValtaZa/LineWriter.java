/*
 * A writer that adds writeLine, which writes a value and then ends the line through the inherited
 * write and endLine.
 */
package ValtaZa;

public class LineWriter
    extends BaseWriter
{
    /**
     * Constructor
     */
    public LineWriter()
    {
        // The no-argument form passes a null config to the base writer.
        this(null);
    }

    /**
     * Constructor
     */
    public LineWriter(WriterConfig config)
    {
        super(config);
    }

    public void
    writeLine(String value)
    {
        write(value);
        endLine();
    }
}
