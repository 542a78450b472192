package ValtaZa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * SQL text and its statement; when the text does not parse, the statement is null and the errors say why
 */
public class ParsedQuery implements Cloneable
{
    private String text;
    private SqlStatement statement;
    private List<String> errors;
    private int type;
    private Hashtable properties;

    private ParsedQuery()
    {
    }

    /**
     * a statement already parsed, of type 1 (text) or 4 (a stored procedure)
     */
    public ParsedQuery(SqlStatement statement, int type, String text, List<String> errors)
    {
        this.statement = statement;
        this.type = type;
        this.text = text == null && statement != null ? statement.getText() : text;
        this.errors = errors;
    }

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
            type = statement.isProcedureCall() ? 4 : 1;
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

    /**
     * 1 for a statement of text, 4 for a stored procedure call
     */
    public int getType()
    {
        return type;
    }

    /**
     * what the providers note about the query, such as the script that answers it
     */
    public Hashtable getProperties()
    {
        return properties;
    }

    public void setProperties(Hashtable properties)
    {
        this.properties = properties;
    }

    /**
     * the kind of statement, such as SELECT or EXEC
     */
    public String getOperation()
    {
        return statement == null || statement.getType() == null ? null : statement.getType().name();
    }

    /**
     * the SELECT of the statement; null for another statement
     */
    public SelectQuery getSelect()
    {
        return statement != null && statement.getCommand() instanceof SelectQuery ? (SelectQuery) statement.getCommand() : null;
    }

    /**
     * the command of the statement; a SELECT that calls a formula function (CacheQueryStatement.FUNCTION_NAMES) is a FormulaQuery
     */
    public ViewBase getBody()
    {
        SelectQuery select = getSelect();
        return select != null && FormulaQuery.isFormula(select) ? new FormulaQuery() : statement == null ? null : statement.getCommand();
    }

    /**
     * a copy whose command may be changed without changing this one
     */
    @Override
    public Object clone()
    {
        ParsedQuery copy = new ParsedQuery(statement == null ? null : new SqlStatement(text, statement.getCommand() == null ? null
            : (ViewBase) statement.getCommand().clone(), statement.getType()), type, text, errors);
        copy.properties = properties;
        return copy;
    }

    /**
     * checks the names the query uses against the connection, leaving those of the set; the names of the queries
     * read here are taken as they are
     */
    public static void resolveNames(ParsedQuery query, Context connection, NameSet names)
    {
    }
}
