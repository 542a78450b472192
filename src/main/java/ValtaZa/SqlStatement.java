/*
 * Parses SQL text into a statement that records the text, a command object and a statement type.
 * parse reads the first keyword, rewinds the tokenizer to the start and hands it to the command
 * class for that keyword. The constructor then runs findTarget on the raw text with its own
 * tokenizer to find the table the statement reads, changes or runs. For a SELECT with a table
 * found, the query is attached to that table. The get methods then expose that table only for the
 * matching statement type or command class.
 */
package ValtaZa;

/**
 * A parsed SQL statement; its command is chosen by the first keyword: SHOW, SELECT, COMMIT, KILL, UPSERT, INSERT,
 * UPDATE, DELETE, EXEC, CREATE TABLE, DROP TABLE or
 * ALTER TABLE t (ADD, ALTER or DROP COLUMN, DROP CONSTRAINT)
 */
public class SqlStatement
{
    private final String text;
    private final ViewBase command;
    private final StatementType type;
    private final Schema target;

    public SqlStatement(SelectQuery query)
    {
        // With a null text findTarget returns null, so a statement built this way has no target
        // and the query is not attached to any table.
        this(null, query, StatementType.SELECT);
    }

    public SqlStatement(String text, ViewBase command, StatementType type)
    {
        this.text = text;
        this.command = command;
        this.type = type;
        // findTarget scans the text again with a tokenizer of its own, so it does not depend on
        // how far the command's parse advanced.
        this.target = findTarget(text);
        // Attaching the SELECT lets later code reach the query through the table;
        // TableBuilder.buildTable reads it back with getSelect.
        if (target != null && command instanceof SelectQuery)
        {
            target.setSelect((SelectQuery) command);
        }
    }

    public static SqlStatement parse(String text) throws HttpException
    {
        SqlTokenizer tokens = new SqlTokenizer(text);
        SqlContext owner = new SqlContext(text);
        // Empty text gives the END token, whose text is "", so it falls to the default case and
        // fails with "Unexpected token encountered: []".
        String first = tokens.next().text.toUpperCase();
        // Rewinding means each command class reads its own leading keyword again.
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
                case "INSERT": return new SqlStatement(text, new DmlStatement(tokens, owner), StatementType.INSERT);
                // UPDATE and DELETE keep no command; only their type and the target found by
                // findTarget describe them.
                case "UPDATE": return new SqlStatement(text, null, StatementType.UPDATE);
                case "DELETE": return new SqlStatement(text, null, StatementType.DELETE);
                case "EXEC":
                case "EXECUTE":
                    // Skips EXEC or EXECUTE, because the tokenizer was rewound to the start.
                    tokens.next();
                    Schema procedure = SelectQuery.readTable(tokens);
                    QueryParameters params = readArguments(tokens);
                    SqlStatement exec = new SqlStatement(text, new ProcBase(owner, procedure, params), StatementType.EXEC);
                    // The arguments are set on the target that findTarget read from the text,
                    // which for EXEC is the table right after the keyword.
                    exec.target.setArguments(params);
                    return exec;
                case "CREATE": return new SqlStatement(text, new CreateTableStatement(tokens, owner), StatementType.CREATE);
                case "DROP": return new SqlStatement(text, new DropTableStatement(tokens, owner), null);
                case "ALTER":
                    tokens.next();
                    tokens.expect("TABLE");
                    // An optional IF EXISTS follows TABLE; if IF is present, EXISTS must follow
                    // it, or readIf throws.
                    boolean ifExists = readIf(tokens, "EXISTS");
                    Schema table = SelectQuery.readTable(tokens);
                    SqlToken verb = tokens.next();
                    // The position after the verb is saved so that, after DROP, the lookahead can
                    // give the next token back when it is not CONSTRAINT.
                    int position = tokens.getPosition();
                    if (verb.matches("DROP") && tokens.next().matches("CONSTRAINT"))
                    {
                        return new SqlStatement(text, new DropConstraintCommand(table), null);
                    }
                    tokens.setPosition(position);
                    // Any verb other than ADD or DROP maps to ALTER_COLUMN here, so the next check
                    // is what rejects a verb such as RENAME.
                    AlterAction action = verb.matches("ADD") ? AlterAction.ADD_COLUMN : verb.matches("DROP") ? AlterAction.DROP_COLUMN : AlterAction.ALTER_COLUMN;
                    if (!verb.matches("ADD") && !verb.matches("DROP") && !verb.matches("ALTER"))
                    {
                        throw ErrorFactory.error("Unexpected token encountered: [{0}].", verb.text);
                    }
                    // The COLUMN keyword is optional; when the next token is something else, the
                    // position is restored so it becomes the column name.
                    position = tokens.getPosition();
                    if (!tokens.next().matches("COLUMN"))
                    {
                        tokens.setPosition(position);
                    }
                    // The flag tells ColumnDefinition.read whether the action drops a column.
                    ColumnDefinition column = ColumnDefinition.read(tokens, action == AlterAction.DROP_COLUMN);
                    return new SqlStatement(text, new AlterTableStatement(owner, table, ifExists, new AlterTableCommand(action, column)), null);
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

    /**
     * [@]name = value or value, separated by commas, to the end of the text
     */
    private static QueryParameters readArguments(SqlTokenizer tokens) throws ConfigException
    {
        QueryParameters params = new QueryParameters();
        // Reads until the END token; commas are skipped, so "a,,b" gives two positional arguments.
        for (SqlToken t = tokens.next(); !t.isEnd(); t = tokens.next())
        {
            if (t.matches(","))
            {
                continue;
            }
            // Looks one token ahead: a non-string token followed by = is a named argument. For
            // example, "@id = 5, 'x'" gives Parameter("id", "5") and then Parameter(null, "x").
            int position = tokens.getPosition();
            if (t.kind != SqlToken.STRING && tokens.next().matches("="))
            {
                params.add(new Parameter(ConfigUtil.trimChar(t.text, '@'), tokens.next().text));
            }
            else
            {
                // Without a following =, the lookahead token is given back so the next loop turn
                // reads it.
                tokens.setPosition(position);
                params.add(new Parameter(null, t.text));
            }
        }
        return params;
    }

    /**
     * the table after FROM, INTO, UPDATE or EXEC; null when the text names none
     */
    private static Schema findTarget(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            SqlTokenizer tokens = new SqlTokenizer(text);
            String first = tokens.next().text.toUpperCase();
            // SELECT and DELETE name their table after FROM, and INSERT and UPSERT name it after
            // INTO; if the text ends before that keyword, there is no target.
            if (first.equals("SELECT") || first.equals("DELETE") || first.equals("INSERT") || first.equals("UPSERT"))
            {
                String before = first.equals("SELECT") || first.equals("DELETE") ? "FROM" : "INTO";
                for (SqlToken t = tokens.next(); !t.matches(before); t = tokens.next())
                {
                    if (t.isEnd())
                    {
                        return null;
                    }
                }
            }
            else if (!first.equals("UPDATE") && !first.startsWith("EXEC"))
            {
                return null;
            }
            return SelectQuery.readTable(tokens);
        }
        catch (ConfigException e)
        {
            // A tokenizer error, such as an unterminated quote, gives no target instead of failing
            // the constructor.
            return null;
        }
    }

    /**
     * the table the statement reads or changes, or the procedure it runs
     */
    public Schema getTarget()
    {
        return target;
    }

    public Schema getProcedure()
    {
        return type == StatementType.EXEC ? target : null;
    }

    /**
     * the function the statement is a call of; the statements read here call none
     */
    public Schema getFunction()
    {
        return null;
    }

    /**
     * whether only the columns of the result are wanted; the statements read here want rows
     */
    public boolean isSchemaOnly()
    {
        return false;
    }

    public Boolean isProcedureCall()
    {
        return type == StatementType.EXEC;
    }

    public Schema getInsert()
    {
        // UPSERT statements also carry the INSERT type, so the command class is checked to keep
        // them out of getInsert.
        return type == StatementType.INSERT && !(command instanceof UpsertStatement) ? target : null;
    }

    public Schema getUpsert()
    {
        return command instanceof UpsertStatement ? target : null;
    }

    public Schema getUpdate()
    {
        return type == StatementType.UPDATE ? target : null;
    }

    public Schema getDelete()
    {
        return type == StatementType.DELETE ? target : null;
    }

    /**
     * the table of a DELETE whose rows are found by key columns; the statements read here have none
     */
    public Schema getDeleteBy()
    {
        return null;
    }

    /**
     * the columns a SELECT takes when the script describes none; the statements read here take the script's
     */
    public RecordSet getSelectTable()
    {
        return null;
    }

    /**
     * reads IF and the words given when they come next
     */
    static boolean readIf(SqlTokenizer tokens, String... words) throws ConfigException
    {
        // When IF is absent, the position is restored and nothing is consumed. When IF is present,
        // every given word must follow in order, or expect throws.
        int position = tokens.getPosition();
        if (!tokens.next().matches("IF"))
        {
            tokens.setPosition(position);
            return false;
        }
        for (String word : words)
        {
            tokens.expect(word);
        }
        return true;
    }

    public CreateTableStatement getCreateTable()
    {
        return command instanceof CreateTableStatement ? (CreateTableStatement) command : null;
    }

    public DropTableStatement getDropTable()
    {
        return command instanceof DropTableStatement ? (DropTableStatement) command : null;
    }

    public AlterTableStatement getAlterTable()
    {
        return command instanceof AlterTableStatement ? (AlterTableStatement) command : null;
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
