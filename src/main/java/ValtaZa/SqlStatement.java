package ValtaZa;

/**
 * A parsed SQL statement; its command is chosen by the first keyword: SHOW, SELECT, COMMIT, KILL, UPSERT or
 * ALTER TABLE t DROP CONSTRAINT c
 */
public class SqlStatement
{
    private final String text;
    private final ViewBase command;
    private final StatementType type;

    public SqlStatement(SelectQuery query)
    {
        this(null, query, StatementType.SELECT);
    }

    public SqlStatement(String text, ViewBase command, StatementType type)
    {
        this.text = text;
        this.command = command;
        this.type = type;
    }

    public static SqlStatement parse(String text) throws HttpException
    {
        SqlTokenizer tokens = new SqlTokenizer(text);
        SqlContext owner = new SqlContext(text);
        String first = tokens.next().text.toUpperCase();
        tokens.setPosition(0);
        try
        {
            switch (first)
            {
                case "SHOW": return new SqlStatement(text, new ShowCommand(tokens, owner), null);
                case "SELECT": return new SqlStatement(text, new SelectQuery(tokens, owner), StatementType.SELECT);
                case "COMMIT": return new SqlStatement(text, new CommitStatement(tokens, owner), null);
                case "KILL": return new SqlStatement(text, new QueryCommand(tokens, owner), null);
                case "UPSERT": return new SqlStatement(text, new UpsertStatement(tokens, owner), StatementType.INSERT);
                case "ALTER":
                    tokens.next();
                    tokens.expect("TABLE");
                    Schema table = SelectQuery.readTable(tokens);
                    tokens.expect("DROP");
                    tokens.expect("CONSTRAINT");
                    return new SqlStatement(text, new DropConstraintCommand(table), null);
                default: throw ErrorFactory.error("Unexpected token encountered: [{0}].", first);
            }
        }
        catch (HttpException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.wrap(e);
        }
    }

    public String getText()
    {
        return text;
    }

    public ViewBase getCommand()
    {
        return command;
    }

    public StatementType getType()
    {
        return type;
    }
}
