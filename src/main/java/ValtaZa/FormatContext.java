package ValtaZa;

/**
 * How SQL text is written: the quote of names
 */
public class FormatContext
{
    public static final FormatContext DEFAULT = new FormatContext();

    public char nameQuote = '`';

    public FormatContext copy()
    {
        FormatContext copy = new FormatContext();
        copy.nameQuote = nameQuote;
        return copy;
    }
}
