/*
 * Carries an ALTER TABLE drop-constraint action together with the schema object it targets, which
 * getTable returns.
 */
package ValtaZa;

public class DropConstraintCommand extends AlterTableCommand {
    
    private final Schema table;

    public DropConstraintCommand(Schema tableName) {
        super(AlterAction.DROP_CONSTRAINT);
        this.table = tableName;
    }

    public Schema getTable() {
        return table;
    }

}
