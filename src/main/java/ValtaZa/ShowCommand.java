/*
 * Parses a SHOW statement into a numeric kind plus the names and filter it carries. The
 * constructor reads an optional modifier, maps the next keyword to a kind, and for the forms that
 * name a table or routine reads it through SelectQuery.readTable; only a known kind goes on to
 * readFilter. readFilter takes an optional FROM or IN database, then a LIKE pattern or a WHERE
 * condition, and leaves any other token unread.
 */
package ValtaZa;

/**
 * A MySQL SHOW statement: its kind (as InformationSchemaProvider answers them; 0 for a form it does not know),
 * FULL, GLOBAL or SESSION, the table or routine it names, and its LIKE or WHERE filter
 */
public class ShowCommand extends ViewBase
{
    private int kind;
    private String modifier;
    private Schema table;
    private String databaseName;
    private String routineName;
    private Condition filter;

    public ShowCommand(SqlTokenizer tokens, SqlContext owner) throws ConfigException
    {
        super(owner);
        tokens.expect("SHOW");
        SqlToken t = tokens.next();
        if (t.matches("FULL") || t.matches("GLOBAL") || t.matches("SESSION"))
        {
            // Stored upper-cased, so "full" and "FULL" compare equal later.
            modifier = t.text.toUpperCase();
            t = tokens.next();
        }
        String word = t.text.toUpperCase();
        switch (word)
        {
            case "TABLES": kind = 33; break;
            // The COLUMNS and INDEX forms require FROM or IN followed by a table.
            case "COLUMNS": case "FIELDS": kind = 4; table = from(tokens); break;
            case "INDEX": case "INDEXES": case "KEYS": kind = 17; table = from(tokens); break;
            case "DATABASES": case "SCHEMAS": kind = 10; break;
            case "COLLATION": kind = 3; break;
            case "CHARSET": kind = 2; break;
            // CHARACTER SET gets the same kind as CHARSET once SET is consumed.
            case "CHARACTER": tokens.expect("SET"); kind = 2; break;
            case "PLUGINS": kind = 38; break;
            case "TRIGGERS": kind = 15; break;
            case "EVENTS": kind = 31; break;
            case "ENGINES": kind = 32; break;
            case "VARIABLES": kind = 35; break;
            case "STATUS": kind = 36; break;
            case "PROCEDURE": tokens.expect("STATUS"); kind = 25; break;
            case "TABLE": tokens.expect("STATUS"); kind = 32; break;
            case "CREATE":
                SqlToken what = tokens.next();
                if (what.matches("TABLE"))
                {
                    kind = 8;
                    table = SelectQuery.readTable(tokens);
                }
                else if (what.matches("PROCEDURE"))
                {
                    // For "SHOW CREATE PROCEDURE db.p" the schema part db becomes databaseName and
                    // p becomes routineName.
                    kind = 7;
                    Schema routine = SelectQuery.readTable(tokens);
                    databaseName = routine.getSchema();
                    routineName = routine.getName();
                }
                // Any word after CREATE other than TABLE or PROCEDURE leaves kind at 0.
                break;
            default: kind = 0;
        }
        // Unknown forms read nothing further, so their remaining tokens stay unconsumed.
        if (kind != 0)
        {
            readFilter(tokens);
        }
    }

    private static Schema from(SqlTokenizer tokens) throws ConfigException
    {
        SqlToken t = tokens.next();
        if (!t.matches("FROM") && !t.matches("IN"))
        {
            throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
        }
        return SelectQuery.readTable(tokens);
    }

    private void readFilter(SqlTokenizer tokens) throws ConfigException
    {
        int position = tokens.getPosition();
        SqlToken t = tokens.next();
        if (t.matches("FROM") || t.matches("IN"))
        {
            // For "SHOW TABLES FROM db LIKE 'a%'" this takes db, and the LIKE pattern is read
            // below.
            databaseName = tokens.next().text;
            // Moves the rewind point past the database name so only an unused token is given back.
            position = tokens.getPosition();
            t = tokens.next();
        }
        if (t.matches("LIKE"))
        {
            // The left side is null, which per Session stands for whatever column the filter is
            // later applied to.
            filter = new Session(null, ComparisonOperator.LIKE, new Literal(ValueType.STRING, tokens.next().text));
        }
        else if (t.matches("WHERE"))
        {
            filter = SelectQuery.readCondition(tokens);
        }
        else
        {
            // With no filter the peeked token goes back to the tokenizer.
            tokens.setPosition(position);
        }
    }

    public int getKind()
    {
        return kind;
    }

    public String getModifier()
    {
        return modifier;
    }

    public Condition getFilter()
    {
        return filter;
    }

    public Schema getTable()
    {
        return table;
    }

    public String getTableName()
    {
        return table == null ? null : table.getName();
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getRoutineName()
    {
        return routineName;
    }
}
