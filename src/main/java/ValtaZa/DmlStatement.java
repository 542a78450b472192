package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * <keyword> INTO table (columns) VALUES (values); it writes itself back in the same form
 */
public class DmlStatement extends ViewBase
{
    protected String keyword;
    private String table;
    private List<String> columns = new ArrayList<>();
    private List<String> values = new ArrayList<>();

    public DmlStatement(SqlContext owner)
    {
        super(owner);
    }

    public DmlStatement(SqlTokenizer tokens, SqlContext owner) throws Exception
    {
        super(owner);
        // The first token is kept as written and writeTo puts it back before INTO.
        keyword = tokens.next().text;
        tokens.expect("INTO");
        table = SelectQuery.readTable(tokens).getFullName();
        tokens.expect("(");
        // Commas are skipped, so every other token up to ')' is taken as a column name.
        for (SqlToken t = tokens.next(); !t.matches(")"); t = tokens.next())
        {
            // This stops the loop when the statement ends before the closing ')'.
            if (t.isEnd())
            {
                throw ErrorFactory.error("Unexpected end of the statement.");
            }
            if (!t.matches(","))
            {
                columns.add(t.text);
            }
        }
        tokens.expect("VALUES");
        tokens.expect("(");
        for (SqlToken t = tokens.next(); !t.matches(")"); t = tokens.next())
        {
            if (t.isEnd())
            {
                throw ErrorFactory.error("Unexpected end of the statement.");
            }
            // A sign joins the token after it, so - 5 is kept as the one value -5.
            if (t.matches("-") || t.matches("+"))
            {
                values.add(t.text + tokens.next().text);
            }
            else if (!t.matches(","))
            {
                // String tokens are quoted again with inner quotes doubled (it's becomes 'it''s),
                // so writeTo writes them back as SQL literals.
                values.add(t.kind == SqlToken.STRING ? "'" + t.text.replace("'", "''") + "'" : t.text);
            }
        }
    }

    @Override
    public void writeTo(Formatter formatter)
    {
        formatter.append(keyword).append(" INTO ").append(table).append(" (").append(String.join(", ", columns))
            .append(") VALUES (").append(String.join(", ", values)).append(")");
    }

    public List<String> getColumns()
    {
        return columns;
    }

    /**
     * the values as written in SQL, a text in quotes
     */
    public List<String> getValues()
    {
        return values;
    }

    @Override
    protected void copyFrom(ViewBase source)
    {
        super.copyFrom(source);
        DmlStatement dml = (DmlStatement) source;
        keyword = dml.keyword;
        table = dml.table;
        // New lists, so changing one statement's columns or values leaves the other's alone.
        columns = new ArrayList<>(dml.columns);
        values = new ArrayList<>(dml.values);
    }
}
