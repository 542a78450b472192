package ValtaZa;

/**
 * ALTER TABLE with what it changes
 */
public class AlterTableCommand extends ViewBase
{
    private final AlterAction action;
    private ColumnDefinitions<ColumnDefinition> columns = new ColumnDefinitions<>();

    public AlterTableCommand(AlterAction action)
    {
        super(null);
        this.action = action;
    }

    /**
     * ADD, ALTER or DROP COLUMN of the column given
     */
    public AlterTableCommand(AlterAction action, ColumnDefinition column)
    {
        this(action);
        columns.add(column);
    }

    public AlterAction getType()
    {
        return action;
    }

    public ColumnDefinitions<ColumnDefinition> getColumns()
    {
        return columns;
    }
}
