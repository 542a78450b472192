/*
 * Reads SQL text one token at a time. next skips whitespace and returns a word, quoted text,
 * number, @name, punctuation mark or END token, and advances the position. The position can be
 * read and set, so callers such as SqlStatement save it, look ahead, and restore it when the
 * lookahead does not match.
 */
package ValtaZa;

/**
 * Reads the tokens of SQL text one by one
 */
public class SqlTokenizer
{
    private final String text;
    private int position;

    public SqlTokenizer(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public SqlToken next() throws ConfigException
    {
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
        {
            position++;
        }
        if (position >= text.length())
        {
            return new SqlToken("", SqlToken.END);
        }
        char c = text.charAt(position);
        int start = position;
        // A single quote gives a STRING, and a backtick or [ gives a WORD. A doubled closing quote
        // stands for one quote, so 'it''s' reads as it's. In brackets the first ] always ends the
        // name.
        if (c == '\'' || c == '`' || c == '[')
        {
            char close = c == '[' ? ']' : c;
            StringBuilder value = new StringBuilder();
            for (position++; ; position++)
            {
                if (position >= text.length())
                {
                    // Reaching the end of the text inside quotes fails, with the opening character
                    // and its offset in the message.
                    throw ErrorFactory.error("Unterminated {0} in the SQL text at {1}.", c, start);
                }
                if (text.charAt(position) == close && (position + 1 >= text.length() || text.charAt(position + 1) != close || c == '['))
                {
                    position++;
                    return new SqlToken(value.toString(), c == '\'' ? SqlToken.STRING : SqlToken.WORD);
                }
                if (text.charAt(position) == close)
                {
                    position++;
                }
                value.append(text.charAt(position));
            }
        }
        // A dot continues the token only when it began with a digit, so 1.5 is one NUMBER while
        // a.b gives a, the mark ., and then b.
        if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$')
        {
            position++;
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || "_$.".indexOf(text.charAt(position)) >= 0
                && (text.charAt(position) != '.' || Character.isDigit(c))))
            {
                position++;
            }
            String token = text.substring(start, position);
            return new SqlToken(token, c == '@' ? SqlToken.PARAMETER : Character.isDigit(c) ? SqlToken.NUMBER : SqlToken.WORD);
        }
        position++;
        // One of < > ! followed by = or > forms a single mark, so <>, <=, >= and != each come back
        // as one token.
        if (position < text.length() && "<>!".indexOf(c) >= 0 && "=>".indexOf(text.charAt(position)) >= 0)
        {
            position++;
        }
        return new SqlToken(text.substring(start, position), SqlToken.PUNCTUATION);
    }

    /**
     * reads the next token, which must be that word
     */
    public void expect(String word) throws ConfigException
    {
        SqlToken token = next();
        if (!token.matches(word))
        {
            throw ErrorFactory.error("{0} expected, but found: [{1}].", word, token.text);
        }
    }
}
