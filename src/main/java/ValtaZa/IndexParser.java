/*
 * Parses an index spec of the form [UNIQUE] [INDEX] name into an IndexModel, rejecting text with
 * no name or with tokens after it.
 */
package ValtaZa;

public class IndexParser
{
    /**
     * reads [UNIQUE] [INDEX] name
     */
    public static IndexModel parse(ParseInput input) throws ConfigException
    {
        SqlTokenizer tokens = new SqlTokenizer(input.text);
        SqlToken t = tokens.next();
        boolean unique = t.matches("UNIQUE");
        t = unique ? tokens.next() : t;
        t = t.matches("INDEX") ? tokens.next() : t;
        if (t.isEnd() || !tokens.next().isEnd())
        {
            throw ErrorFactory.error("Invalid index: {0}", input.text);
        }
        return new IndexModel(t.text, unique);
    }
}
