/*
 * Parses a small SELECT statement from a token stream into a column list, an optional table, an
 * optional chain of AND-joined comparisons and a row limit, and writes the same parts back out as
 * SQL text. The constructor walks the tokens once, left to right, and hands the table and the
 * WHERE clause to the static readers, which ShowCommand reuses. Both readers record a position
 * with getPosition and restore it with setPosition when they look one token ahead, so the caller
 * still sees any token they did not use. writeTo reverses the parse, quoting names through quote
 * and doubling single quotes inside text values.
 */
package ValtaZa;

/**
 * SELECT columns FROM table WHERE condition; a column may be a function of columns and texts, name(a, 'b')
 */
public class SelectQuery extends ViewBase
{
    /**
     * Holds ColumnRef items, some of them FunctionCall; writeTo casts every item to ColumnRef, so
     * a list given through setColumns must hold only those too.
     */
    private NodeList<DbObject> columns = new ColumnList();
    /**
     * Stays -1 until a LIMIT clause is read; writeTo writes LIMIT only for values above 0.
     */
    private int limit = -1;
    /**
     * Null when the statement has no FROM clause.
     */
    private Schema from;
    /**
     * Null without a WHERE clause; otherwise one comparison or a left-leaning LogicalCondition
     * built from them.
     */
    private Condition where;

    public SelectQuery(SqlContext owner)
    {
        super(owner);
    }

    /**
     * reads SELECT a [AS x], … [FROM [schema.]table [WHERE c = 'v' AND d LIKE 'p' …] [LIMIT n]]
     */
    public SelectQuery(SqlTokenizer tokens, SqlContext owner) throws ConfigException
    {
        super(owner);
        // Consumes the leading keyword, so the column loop starts on the first column's name.
        tokens.expect("SELECT");
        SqlToken t = tokens.next();
        // Each pass reads one column: its name, an optional parenthesised argument list, an
        // optional AS alias, and then a comma, FROM or the end.
        while (!t.matches("FROM") && !t.isEnd())
        {
            String name = t.text;
            String alias = null;
            t = tokens.next();
            NodeList<Element> arguments = null;
            // An opening parenthesis turns the name into a function: for "concat(a, 'b') AS c" the
            // arguments become ColumnRef a and a string Literal b, and the column becomes
            // FunctionCall("concat", …, "c").
            if (t.matches("("))
            {
                arguments = new NodeList<>();
                for (t = tokens.next(); !t.matches(")"); t = tokens.next())
                {
                    // An argument list left unclosed would otherwise read past the end of the
                    // statement.
                    if (t.isEnd())
                    {
                        throw ErrorFactory.error("Unexpected end of the statement.");
                    }
                    // Commas only separate arguments and are dropped; string tokens become
                    // literals and every other token a column reference.
                    if (!t.matches(","))
                    {
                        arguments.add(t.kind == SqlToken.STRING ? new Literal(ValueType.STRING, t.text) : new ColumnRef(t.text));
                    }
                }
                // Steps past the closing parenthesis to the token that may be AS.
                t = tokens.next();
            }
            if (t.matches("AS"))
            {
                alias = tokens.next().text;
                t = tokens.next();
            }
            columns.add(arguments == null ? new ColumnRef(name, alias) : new FunctionCall(name, arguments, alias));
            // After a comma the loop restarts on the next column's name; any token other than a
            // comma, FROM or the end is an error.
            if (t.matches(","))
            {
                t = tokens.next();
            }
            else if (!t.matches("FROM") && !t.isEnd())
            {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
            }
        }
        // A statement with no FROM stops here, leaving from, where and limit unset, so writeTo
        // writes only the column list.
        if (t.isEnd())
        {
            return;
        }
        from = readTable(tokens);
        t = tokens.next();
        if (t.matches("WHERE"))
        {
            where = readCondition(tokens);
            t = tokens.next();
        }
        if (t.matches("LIMIT"))
        {
            // A limit that does not parse as an integer falls back to -1, which writeTo treats as
            // no limit.
            limit = ConfigUtil.parseInt(tokens.next().text, -1);
            t = tokens.next();
        }
        // Anything left after the last clause is rejected.
        if (!t.isEnd())
        {
            throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
        }
    }

    /**
     * Reads a table name, optionally prefixed by a schema and a dot: "dbo.users" gives
     * Schema.of(null, "dbo", "users"), while "users" gives Schema.named("users").
     */
    static Schema readTable(SqlTokenizer tokens) throws ConfigException
    {
        String name = tokens.next().text;
        // Remembers the place just after the name so the peeked token can be given back.
        int position = tokens.getPosition();
        if (tokens.next().matches("."))
        {
            return Schema.of(null, name, tokens.next().text);
        }
        // Rewinds so a token that is not a dot, such as WHERE, LIKE or the end, is left for the
        // caller.
        tokens.setPosition(position);
        return Schema.named(name);
    }

    /**
     * column = 'value' or column LIKE 'pattern', joined by AND, to the end of the text or LIMIT
     */
    static Condition readCondition(SqlTokenizer tokens) throws ConfigException
    {
        // Null until the first term; each later term wraps the result so far as the left side of
        // an AND.
        Condition condition = null;
        for (SqlToken t = tokens.next(); !t.isEnd(); t = tokens.next())
        {
            // Each term takes three tokens, column, operator and value; only = and LIKE are
            // accepted, and a missing value is an error.
            SqlToken operator = tokens.next();
            SqlToken value = tokens.next();
            if (!operator.matches("=") && !operator.matches("LIKE") || value.isEnd())
            {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", operator.text);
            }
            // The value is always kept as a string literal, whatever kind of token it was.
            Condition term = new Session(new ColumnRef(t.text), operator.matches("=") ? ComparisonOperator.EQUAL : ComparisonOperator.LIKE,
                new Literal(ValueType.STRING, value.text));
            // For "a = '1' AND b LIKE 'x%'" this yields LogicalCondition(a = '1', And, b LIKE
            // 'x%').
            condition = condition == null ? term : new LogicalCondition(condition, LogicalOperator.And, term);
            // Peeks one token to decide how the clause continues.
            int position = tokens.getPosition();
            SqlToken next = tokens.next();
            if (next.matches("LIMIT"))
            {
                // LIMIT is given back so the constructor reads it once the WHERE clause is done.
                tokens.setPosition(position);
                break;
            }
            if (!next.matches("AND"))
            {
                tokens.setPosition(position);
            }
        }
        return condition;
    }

    /**
     * SELECT a AS x, … FROM schema.table WHERE c = 'v' AND …
     */
    @Override
    public void writeTo(Formatter formatter)
    {
        // Builds each column's text on its own and joins them with ", " below.
        java.util.List<String> list = new java.util.ArrayList<>();
        for (DbObject item : columns)
        {
            ColumnRef column = (ColumnRef) item;
            // Function names are written as they are; plain column names go through quote.
            String text = column instanceof FunctionCall ? column.getName() : quote(column.getName());
            if (column instanceof FunctionCall)
            {
                java.util.List<String> arguments = new java.util.ArrayList<>();
                for (Element argument : ((FunctionCall) column).getArguments())
                {
                    // Column arguments are quoted as names; other arguments are evaluated and
                    // written as quoted text with inner single quotes doubled, so it's becomes
                    // 'it''s'.
                    arguments.add(argument instanceof ColumnRef ? quote(((ColumnRef) argument).getName()) : "'" + argument.evaluate().asString("").replace("'", "''") + "'");
                }
                text += "(" + String.join(", ", arguments) + ")";
            }
            // The alias is written only when it differs from the name: ColumnRef("a", "x") gives
            // "a AS x".
            list.add(text + (column.getAlias().equals(column.getName()) ? "" : " AS " + quote(column.getAlias())));
        }
        formatter.append("SELECT ").append(String.join(", ", list));
        if (from != null)
        {
            // Each part of the table name is quoted on its own and the parts are joined by dots.
            formatter.append(" FROM ").append(String.join(".", java.util.Arrays.stream(from.getParts()).map(SelectQuery::quote).toArray(String[]::new)));
        }
        if (where != null)
        {
            formatter.append(" WHERE ");
            writeCondition(formatter, where);
        }
        if (limit > 0)
        {
            formatter.append(" LIMIT " + limit);
        }
    }

    /**
     * A LogicalCondition is written by recursing into its left and right sides around its
     * upper-cased operator name; any other condition is written as one comparison.
     */
    private static void writeCondition(Formatter formatter, Condition condition)
    {
        if (condition instanceof LogicalCondition)
        {
            LogicalCondition logical = (LogicalCondition) condition;
            writeCondition(formatter, logical.getLeft());
            formatter.append(" " + logical.getOperator().name().toUpperCase() + " ");
            writeCondition(formatter, logical.getRight());
            return;
        }
        // Every non-logical condition is taken to be a Session comparison, as readCondition builds
        // them.
        Session comparison = (Session) condition;
        // A null value is written as the bare word NULL rather than as quoted text.
        String value = comparison.getRight().evaluate().asString(null);
        formatter.append(quote(comparison.getColumnName())).append(comparison.getOperator() == ComparisonOperator.LIKE ? " LIKE " : " = ")
            .append(value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
    }

    /**
     * the name as it is when it is a plain identifier or *, else in double quotes
     */
    static String quote(String name)
    {
        // Example: Name stays as it is, my col becomes "my col" in double quotes, and a double
        // quote inside a name is doubled.
        return name.equals("*") || name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? name : '"' + name.replace("\"", "\"\"") + '"';
    }

    public NodeList<DbObject> getColumns()
    {
        return columns;
    }

    public void setColumns(NodeList<DbObject> columns)
    {
        this.columns = columns;
    }

    /**
     * the most rows the query gives; 0 or less for no limit
     */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getLimit()
    {
        return limit;
    }

    public Schema getFrom()
    {
        return from;
    }

    public void setFrom(Schema from)
    {
        this.from = from;
    }

    public Condition getWhere()
    {
        return where;
    }

    public void setWhere(Condition where)
    {
        this.where = where;
    }
}
