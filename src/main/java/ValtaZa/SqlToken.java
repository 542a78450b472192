package ValtaZa;

/**
 * A token of SQL text: a word (names and keywords; a quoted name in `..` or [..] too), a string literal
 * without its quotes, a number, an @name, a punctuation mark, or the end
 */
public class SqlToken
{
    public static final int END = 0, WORD = 1, STRING = 2, NUMBER = 3, PARAMETER = 4, PUNCTUATION = 5;

    public final String text;
    public final int kind;

    public SqlToken(String text, int kind)
    {
        this.text = text;
        this.kind = kind;
    }

    public boolean isEnd()
    {
        return kind == END;
    }

    /**
     * whether the token is that word or mark, ignoring case
     */
    public boolean matches(String text)
    {
        return kind != STRING && kind != END && this.text.equalsIgnoreCase(text);
    }
}
