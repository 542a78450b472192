package ValtaZa;

/**
 * SELECT columns FROM table WHERE condition
 */
public class SelectQuery extends ViewBase
{
    private ColumnList columns = new ColumnList();
    private Schema from;
    private Condition where;

    public SelectQuery(SqlContext owner)
    {
        super(owner);
    }

    /**
     * reads SELECT a [AS x], … FROM [schema.]table [WHERE c = 'v' AND d LIKE 'p' …]
     */
    public SelectQuery(SqlTokenizer tokens, SqlContext owner) throws ConfigException
    {
        super(owner);
        tokens.expect("SELECT");
        SqlToken t = tokens.next();
        while (!t.matches("FROM"))
        {
            String name = t.text;
            String alias = null;
            t = tokens.next();
            if (t.matches("AS"))
            {
                alias = tokens.next().text;
                t = tokens.next();
            }
            columns.add(new ColumnRef(name, alias));
            if (t.matches(","))
            {
                t = tokens.next();
            }
            else if (!t.matches("FROM"))
            {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
            }
        }
        from = readTable(tokens);
        t = tokens.next();
        if (t.matches("WHERE"))
        {
            where = readCondition(tokens);
        }
        else if (!t.isEnd())
        {
            throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
        }
    }

    static Schema readTable(SqlTokenizer tokens) throws ConfigException
    {
        String name = tokens.next().text;
        int position = tokens.getPosition();
        if (tokens.next().matches("."))
        {
            return Schema.of(null, name, tokens.next().text);
        }
        tokens.setPosition(position);
        return Schema.named(name);
    }

    /**
     * column = 'value' or column LIKE 'pattern', joined by AND, to the end of the text
     */
    static Condition readCondition(SqlTokenizer tokens) throws ConfigException
    {
        Condition condition = null;
        for (SqlToken t = tokens.next(); !t.isEnd(); t = tokens.next())
        {
            SqlToken operator = tokens.next();
            SqlToken value = tokens.next();
            if (!operator.matches("=") && !operator.matches("LIKE") || value.isEnd())
            {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", operator.text);
            }
            Condition term = new Session(new ColumnRef(t.text), operator.matches("=") ? ComparisonOperator.EQUAL : ComparisonOperator.LIKE,
                new Literal(ValueType.STRING, value.text));
            condition = condition == null ? term : new LogicalCondition(condition, LogicalOperator.And, term);
            int position = tokens.getPosition();
            if (!tokens.next().matches("AND"))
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
        java.util.List<String> list = new java.util.ArrayList<>();
        for (ColumnRef column : columns)
        {
            list.add(column.getName() + (column.getAlias().equals(column.getName()) ? "" : " AS " + column.getAlias()));
        }
        formatter.append("SELECT ").append(String.join(", ", list)).append(" FROM ").append(from.getFullName());
        if (where != null)
        {
            formatter.append(" WHERE ");
            writeCondition(formatter, where);
        }
    }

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
        Session comparison = (Session) condition;
        String value = comparison.getRight().evaluate().asString(null);
        formatter.append(comparison.getColumnName()).append(comparison.getOperator() == ComparisonOperator.LIKE ? " LIKE " : " = ")
            .append(value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
    }

    public ColumnList getColumns()
    {
        return columns;
    }

    public void setColumns(ColumnList columns)
    {
        this.columns = columns;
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
