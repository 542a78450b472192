package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL text and its statement; when the text does not parse, the statement is null and the errors say why
 */
public class ParsedQuery
{
    private String text;
    private SqlStatement statement;
    private List<String> errors;

    public static ParsedQuery parse(String text)
    {
        ParsedQuery query = new ParsedQuery();
        query.setText(text);
        return query;
    }

    void setText(String text)
    {
        this.text = text;
        try
        {
            statement = SqlStatement.parse(text);
            errors = null;
        }
        catch (HttpException e)
        {
            statement = null;
            errors = new ArrayList<>(List.of(e.getMessage()));
        }
    }

    public String getText()
    {
        return text;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }

    public List<String> getErrors()
    {
        return errors;
    }
}
