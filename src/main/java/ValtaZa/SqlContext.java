package ValtaZa;

/**
 * What the parts of one parsed SQL statement share: its text
 */
public class SqlContext
{
    public final String text;

    public SqlContext(String text)
    {
        this.text = text;
    }
}
