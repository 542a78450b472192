/*
 * Holds one parsed ALTER TABLE statement: the target table's schema, the IF EXISTS flag and the
 * single command describing the change, all fixed at construction.
 */
package ValtaZa;

/**
 * ALTER TABLE [IF EXISTS] table ADD [COLUMN] definition | ALTER COLUMN definition | DROP [COLUMN] name
 */
public class AlterTableStatement extends ViewBase {
    private final Schema table;
    private final boolean ifExists;
    private final AlterTableCommand action;

    public AlterTableStatement(SqlContext owner, Schema table, boolean ifExists, AlterTableCommand action) {
        super(owner);
        this.table = table;
        this.ifExists = ifExists;
        this.action = action;
    }

    /**
     * Reads the name through the schema, so table must be non-null before this is called.
     */
    public String getTableName() {
        return table.getName();
    }

    public Schema getTable() {
        return table;
    }

    public AlterTableCommand getAction() {
        return action;
    }

    public boolean ifExists() {
        return ifExists;
    }
}
