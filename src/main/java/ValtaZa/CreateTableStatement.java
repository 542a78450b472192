/*
 * Parses a CREATE TABLE statement from the token stream in the constructor, which consumes tokens
 * through the closing parenthesis. It keeps the table, the flag read by SqlStatement.readIf and
 * the column definitions, and the getters only return them.
 */
package ValtaZa;

/**
 * CREATE TABLE [IF NOT EXISTS] table (column definition, …)
 */
public class CreateTableStatement extends ViewBase {
    private final Schema table;
    private final boolean ifNotExists;
    private final ColumnDefinitions<ColumnDefinition> columns = new ColumnDefinitions<>();

    public CreateTableStatement(SqlTokenizer tokens, SqlContext owner) throws ConfigException {
        super(owner);
        tokens.expect("CREATE");
        tokens.expect("TABLE");
        ifNotExists = SqlStatement.readIf(tokens, "NOT", "EXISTS");
        table = SelectQuery.readTable(tokens);
        tokens.expect("(");
        int start = tokens.getPosition();
        for (SqlToken t = tokens.next(); !t.matches(")"); t = tokens.next()) {
            // After the first column, each token taken here must be a comma, so running out of
            // tokens or two columns without a comma fails. "()" leaves the loop at once with no
            // columns.
            if (t.isEnd() || columns.size() > 0 && !t.matches(",")) {
                throw ErrorFactory.error("Unexpected token encountered: [{0}].", t.text);
            }
            // Before the first column, the token just taken belongs to it, so the position is
            // rewound to just after "(" for ColumnDefinition.read. Later, the taken token is the
            // separating comma.
            if (columns.isEmpty()) {
                tokens.setPosition(start);
            }
            columns.add(ColumnDefinition.read(tokens, false));
        }
    }

    public String getTableName() {
        return table.getName();
    }

    public ColumnDefinitions<ColumnDefinition> getColumns() {
        return columns;
    }

    public boolean ifNotExists() {
        return ifNotExists;
    }
}
