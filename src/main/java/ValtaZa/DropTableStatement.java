/*
 * Parses DROP TABLE from the token stream in the constructor. It keeps the table read after TABLE
 * and the flag read by SqlStatement.readIf, and the getters only return them.
 */
package ValtaZa;

/**
 * DROP TABLE [IF EXISTS] table
 */
public class DropTableStatement extends ViewBase {
    private final Schema table;
    private final boolean ifExists;

    public DropTableStatement(SqlTokenizer tokens, SqlContext owner) throws ConfigException {
        super(owner);
        tokens.expect("DROP");
        tokens.expect("TABLE");
        ifExists = SqlStatement.readIf(tokens, "EXISTS");
        table = SelectQuery.readTable(tokens);
    }

    public String getTableName() {
        return table.getName();
    }

    public Schema getTable() {
        return table;
    }

    public boolean ifExists() {
        return ifExists;
    }
}
